/*
 * Starts a local HTTP server that serves a settable page, shows a browser's view in a Swing frame
 * above a text field, and drives the view with AWT events or a Robot. The tests check painting,
 * mouse, keyboard, focus, hover, context menus, option pop-ups, drag and drop, and renderer
 * crashes. Each test stores its markup through load, which puts it in the shared page field served
 * at /page, then finds targets on screen with at, which uses the engine's hit test. The server
 * records every request, so a test can check what a form sent. The scale switch is set in
 * startServer, before showView creates any browser, and every size check expects images 1.5 times
 * the component size.
 */
package com.teamdev.jxbrowser.chromium;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEvent;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventListener;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventType;
import com.teamdev.jxbrowser.chromium.events.RenderEvent;
import com.teamdev.jxbrowser.chromium.events.RenderListener;
import com.teamdev.jxbrowser.chromium.events.StatusEvent;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The view shown in a window (under a display), driven with the AWT events Swing delivers to it.
 * The engine runs with a device scale factor of 1.5: this class needs a JVM of its own.
 */
public class ViewTest {

    private static HttpServer server;
    /**
     * Root URL built from the port the system picked, ending in a slash, so base + "page" reaches
     * the handler's /page branch.
     */
    private static String base;
    /**
     * Volatile because the server's handler thread reads what load writes on the test thread; it
     * is returned only for /page.
     */
    private static volatile String page = "";
    /**
     * Method, URI and body of each request, in arrival order; synchronized because the server
     * thread adds entries while the test thread reads them.
     */
    private static final List<String> requests =
            Collections.synchronizedList(new ArrayList<String>());
    /**
     * Per-test objects, made in showView and released in disposeView.
     */
    private Browser browser;
    private JComponent view;
    private JFrame frame;
    private JTextField field;

    /** A condition polled until it holds. */
    private abstract static class Until {
        abstract boolean holds() throws Exception;

        /**
         * The wait runs inside the constructor, so creating an anonymous subclass performs it: up
         * to 200 checks 50 ms apart, about ten seconds, then one last check whose failure reports
         * the given text.
         */
        Until(String what) throws Exception {
            for (int i = 0; i < 200 && !holds(); i++) {
                Thread.sleep(50);
            }
            assertTrue(what, holds());
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        // Set before any browser exists; every size check in this class expects images 1.5 times
        // the component size.
        BrowserPreferences.setChromiumSwitches("--force-device-scale-factor=1.5");
        // Port 0 lets the system choose a free port, which base then records; a backlog of 0 takes
        // the server's default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads the whole body so a posted form shows up in the log, for example as POST
                // /post n=me.
                for (int c = in.read(); c >= 0; c = in.read()) {
                    body.write(c);
                }
                String uri = exchange.getRequestURI().toString();
                requests.add(exchange.getRequestMethod() + " " + uri + " " + body);
                // /page answers with whatever load last stored; any other path answers with a
                // paragraph holding the path, so /next gives <p>/next.
                byte[] html = ("<html><body>" + (uri.equals("/page") ? page : "<p>" + uri)
                        + "</body></html>").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                // The length is known before writing, so the headers give the exact byte count.
                exchange.sendResponseHeaders(200, html.length);
                exchange.getResponseBody().write(html);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        BrowserPreferences.setChromiumSwitches();
    }

    @Before
    public void showView() throws Exception {
        browser = Browsers.create();
        view = browser.getView().getComponent();
        // Swing components are built and shown on the event dispatch thread; invokeAndWait returns
        // only once the frame has been made visible.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field = new JTextField();
                // Drag is enabled so the drag test can pull selected text out of the field.
                field.setDragEnabled(true);
                frame = new JFrame();
                frame.add(view, BorderLayout.CENTER);
                frame.add(field, BorderLayout.SOUTH);
                frame.setBounds(0, 0, 400, 300);
                frame.setVisible(true);
            }
        });
        // Waits until the engine's image is 1.5 times the component width after the int cast; for
        // example, a view 381 pixels wide needs an image 571 wide (571.5 truncated).
        new Until("the view is painted at its size") {
            boolean holds() {
                return view.isShowing()
                        && browser.getView().getImage().getWidth(null)
                        == (int) (1.5 * view.getWidth());
            }
        };
        // Every test starts with the view as the keyboard focus owner.
        focus(view);
    }

    @After
    public void disposeView() throws Exception {
        // The frame is disposed on the event thread first, and the browser only after that call
        // returns.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
        browser.dispose();
    }

    private void load(String body) throws Exception {
        // Stored before the request is made, so the handler serves this body for the load that
        // follows.
        page = body;
        Browsers.loadAndWait(browser, new Runnable() {
            public void run() {
                browser.loadURL(base + "page");
            }
        });
    }

    private DOMElement element(String id) {
        return browser.getDocument().getElementById(id);
    }

    /** A point on the element, found with the layout's hit test down the left of the view. */
    private Point at(String id) {
        // Steps down the column at x = 12 in 2-pixel steps and returns the first y whose hit-test
        // node carries that id, moved 4 pixels down so the point lies inside the element. Only
        // elements that reach that column are found, so the test markup puts each target at the
        // start of its own paragraph.
        for (int y = 0; y < view.getHeight(); y += 2) {
            DOMNode node = browser.getNodeAtPoint(12, y).getNode();
            if (node instanceof DOMElement && id.equals(((DOMElement) node).getAttribute("id"))) {
                return new Point(12, y + 4);
            }
        }
        throw new AssertionError("No " + id + " in the view");
    }

    /**
     * Dispatching on the event thread and waiting lets the component handle the event as Swing
     * would deliver it, and the next step starts only after that.
     */
    private void dispatch(final Component target, final java.awt.AWTEvent event) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                target.dispatchEvent(event);
            }
        });
    }

    private void mouse(Component target, int id, Point p, int button) throws Exception {
        // Only a press carries a button-down modifier: BUTTON1 gives BUTTON1_DOWN_MASK and any
        // other button gives BUTTON3_DOWN_MASK; moves and releases carry 0.
        int mask = id != MouseEvent.MOUSE_PRESSED ? 0 : button == MouseEvent.BUTTON1
                   ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        // Every event has a click count of 1 and is not a popup trigger.
        dispatch(target, new MouseEvent(target, id, System.currentTimeMillis(), mask, p.x, p.y,
                1, false, button));
    }

    private void click(Component target, Point p) throws Exception {
        mouse(target, MouseEvent.MOUSE_PRESSED, p, MouseEvent.BUTTON1);
        mouse(target, MouseEvent.MOUSE_RELEASED, p, MouseEvent.BUTTON1);
    }

    /**
     * Unit scroll at (20, 20) of 3 units with rotation 1; the mouse test expects the link to sit
     * 60 pixels higher afterwards.
     */
    private void wheel() throws Exception {
        dispatch(view, new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, 20, 20, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
    }

    /**
     * Pressed, typed and released events share one timestamp; the typed event is skipped for
     * CHAR_UNDEFINED, as with Tab.
     */
    private void key(int code, char c) throws Exception {
        long when = System.currentTimeMillis();
        dispatch(view, new KeyEvent(view, KeyEvent.KEY_PRESSED, when, 0, code, c));
        if (c != KeyEvent.CHAR_UNDEFINED) {
            // A KEY_TYPED event must carry VK_UNDEFINED as its key code, with the character in
            // keyChar.
            dispatch(view, new KeyEvent(view, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED,
                    c));
        }
        dispatch(view, new KeyEvent(view, KeyEvent.KEY_RELEASED, when, 0, code, c));
    }

    private void type(String text) throws Exception {
        for (char c : text.toCharArray()) {
            // The key code is derived from the character, for example VK_SPACE for a space, and
            // each character becomes a full press, type and release.
            key(KeyEvent.getExtendedKeyCodeForChar(c), c);
        }
    }

    /**
     * Focus is requested on the event thread and then polled, because ownership changes only after
     * Swing handles the request.
     */
    private void focus(final Component component) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                component.requestFocusInWindow();
            }
        });
        new Until("focus moves") {
            boolean holds() {
                return component.isFocusOwner();
            }
        };
    }

    /**
     * Queues each event's type string, such as mousedown, so a test can poll events in order with
     * a timeout.
     */
    private static DOMEventListener collect(final BlockingQueue<String> events) {
        return new DOMEventListener() {
            public void handleEvent(DOMEvent event) {
                events.add(event.getType().getValue());
            }
        };
    }

    /** What the screen shows of the view. */
    private int[] pixels() throws Exception {
        // Reads the whole capture into one array, row by row, so two captures can be compared with
        // Arrays.equals.
        BufferedImage shot = shot();
        return shot.getRGB(0, 0, shot.getWidth(), shot.getHeight(), null, 0, shot.getWidth());
    }

    private BufferedImage shot() throws Exception {
        // Captures the screen area the view covers, so the checks see what was actually painted on
        // screen.
        return new Robot().createScreenCapture(new Rectangle(view.getLocationOnScreen(),
                view.getSize()));
    }

    /**
     * The URL must match and loading must have ended, since the URL can change before the load
     * finishes.
     */
    private void waitURL(final String url) throws Exception {
        new Until("loads " + url) {
            boolean holds() {
                return browser.getURL().equals(url) && !browser.isLoading();
            }
        };
    }

    @Test
    public void showsPaintedPageAndFollowsSize() throws Exception {
        load("<p id='p'>Painted text in the view</p>");
        assertEquals(1.5, browser.getView().getDeviceScaleFactor(), 0);
        final Point p = at("p");
        // Counts pixels in a 16-row band around the text, from p.y - 8 to p.y + 7 across the full
        // width, whose low byte (blue) is below 0x80; more than 20 counts as drawn text.
        new Until("the window shows the painted text") {
            boolean holds() throws Exception {
                BufferedImage shot = shot();
                int dark = 0;
                for (int x = 0; x < shot.getWidth(); x++) {
                    for (int y = p.y - 8; y < p.y + 8; y++) {
                        dark += (shot.getRGB(x, y) & 0xff) < 0x80 ? 1 : 0;
                    }
                }
                return dark > 20;
            }
        };
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Shrinks the frame; once the view is 300 wide, the image must be 450 wide (1.5 ×
                // 300), and its height must follow the same way.
                frame.setSize(300, 200);
            }
        });
        new Until("the image follows the new size") {
            boolean holds() {
                return view.getWidth() == 300 && browser.getView().getImage().getWidth(null) == 450
                        && browser.getView().getImage().getHeight(null)
                        == (int) (1.5 * view.getHeight());
            }
        };
        // Returns once the engine has painted a frame of that size.
        browser.getView().updateSize(301, 201);
    }

    @Test
    public void mouseClicksFocusScrollAndFollowLinks() throws Exception {
        StringBuilder lines = new StringBuilder();
        // Thirty filler paragraphs make the page taller than the view, so the wheel has room to
        // scroll.
        for (int i = 0; i < 30; i++) {
            lines.append("<p>Line ").append(i).append("</p>");
        }
        load("<p><span id='s'>Span text</span></p><p><input id='in'></p>"
                + "<p><input id='file' type='file'></p><p><a id='pop' href='/popup' "
                + "target='_blank'>Pop-up link</a></p><p><a id='link' href='/next'>Next</a></p>"
                + lines);
        Point span = at("s");
        Point input = at("in");
        BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        DOMElement s = element("s");
        for (DOMEventType type : new DOMEventType[]{DOMEventType.MouseDownEvent,
                DOMEventType.MouseUpEvent, DOMEventType.ClickEvent}) {
            s.addEventListener(type, collect(events), false);
        }
        element("in").addEventListener(DOMEventType.FocusEvent, collect(events), false);
        // A press and a release on the span must give mousedown, mouseup and click in that order.
        click(view, span);
        assertEquals("mousedown", events.poll(10, TimeUnit.SECONDS));
        assertEquals("mouseup", events.poll(10, TimeUnit.SECONDS));
        assertEquals("click", events.poll(10, TimeUnit.SECONDS));
        click(view, input);
        assertEquals("focus", events.poll(10, TimeUnit.SECONDS));

        // The handler adds this file's absolute path, but the input is expected to show only the
        // file name.
        final File chosen = new File("chosen.txt");
        browser.setDialogHandler(new SilentDialogHandler() {
            @Override
            public CloseStatus onFileChooser(FileChooserParams params) {
                params.getSelectedFiles().add(chosen.getAbsolutePath());
                return CloseStatus.OK;
            }
        });
        click(view, at("file"));
        new Until("the file input has the chosen file") {
            boolean holds() {
                return "chosen.txt".equals(element("file").getAttribute("value"));
            }
        };

        final BlockingQueue<String> popups = new LinkedBlockingQueue<String>();
        browser.setPopupHandler(new PopupHandler() {
            public PopupContainer handlePopup(PopupParams params) {
                popups.add(params.getTargetURL());
                // The handler only records the requested URL and returns null.
                return null;
            }
        });
        click(view, at("pop"));
        assertEquals(base + "popup", popups.poll(10, TimeUnit.SECONDS));

        final Point link = at("link");
        // Screen state before the wheel, kept to show later that the painting changed as well as
        // the layout.
        final int[] unscrolled = pixels();
        wheel();
        new Until("the wheel scrolls the page and its painting") {
            boolean holds() throws Exception {
                // Scrolling counts as done when the hit test finds the link 60 pixels higher and
                // the captured pixels differ from the earlier ones.
                return at("link").y == link.y - 60 && !Arrays.equals(unscrolled, pixels());
            }
        };
        click(view, at("link"));
        waitURL(base + "next");
    }

    @Test
    public void typedKeysGoIntoFocusedInputAndEnterSubmits() throws Exception {
        // The first form submits by GET to /search and the second by POST to /post.
        load("<form action='/search'><p><input id='q' name='q'></p></form>"
                + "<form action='/post' method='post'><p><input id='n' name='n'></p></form>");
        click(view, at("q"));
        type("hi you");
        // Backspace removes the final u of the six typed characters, leaving hi yo.
        key(KeyEvent.VK_BACK_SPACE, '\b');
        new Until("the input has the typed text") {
            boolean holds() {
                return "hi yo".equals(element("q").getAttribute("value"));
            }
        };
        key(KeyEvent.VK_ENTER, '\n');
        // GET form encoding turns the space into a plus: hi yo becomes q=hi+yo.
        waitURL(base + "search?q=hi+yo");
        // page still holds the same markup, so this brings both forms back on screen after the
        // submit left the page.
        load(page);
        click(view, at("n"));
        type("me");
        key(KeyEvent.VK_ENTER, '\n');
        waitURL(base + "post");
        // The server log must hold the POST body n=me; if it does not, the whole log becomes the
        // failure message.
        assertTrue(requests.toString(), requests.contains("POST /post n=me"));

        // No field focused: Backspace goes back once the load handler allows it.
        final AtomicInteger asked = new AtomicInteger();
        final AtomicBoolean mayGoBack = new AtomicBoolean();
        browser.setLoadHandler(new DefaultLoadHandler() {
            @Override
            public boolean canNavigateOnBackspace() {
                asked.incrementAndGet();
                return mayGoBack.get();
            }
        });
        // mayGoBack is still false here, so the handler is asked and answers no.
        key(KeyEvent.VK_BACK_SPACE, '\b');
        new Until("the load handler is asked") {
            boolean holds() {
                return asked.get() == 1;
            }
        };
        mayGoBack.set(true);
        key(KeyEvent.VK_BACK_SPACE, '\b');
        // Going back returns to /page, the entry before the POST.
        waitURL(base + "page");
    }

    @Test
    public void filteredKeyNeverReachesPage() throws Exception {
        load("<p><input id='q'></p>");
        BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        click(view, at("q"));
        final DOMElement q = element("q");
        // Added after the click, so only the typed keys are counted.
        q.addEventListener(DOMEventType.KeyDownEvent, collect(events), false);
        browser.getView().setKeyFilter(new KeyFilter() {
            public boolean filter(KeyEvent event) {
                // Returns true for x, so both x keys are held back and only y reaches the input.
                return event.getKeyChar() == 'x';
            }
        });
        type("xyx");
        new Until("the unfiltered key arrives") {
            boolean holds() {
                return "y".equals(q.getAttribute("value"));
            }
        };
        assertEquals("keydown", events.poll(10, TimeUnit.SECONDS));
        // Exactly one keydown must arrive; a second one within half a second would mean a filtered
        // key got through.
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void hoverShowsHandCursorStatusAndTooltip() throws Exception {
        load("<p><a id='a' href='/there' title='Go there'>A link</a></p><p id='p'>Text</p>");
        final BlockingQueue<String> statuses = new LinkedBlockingQueue<String>();
        browser.addStatusListener(new StatusListener() {
            public void onStatusChange(StatusEvent event) {
                statuses.add(event.getText());
            }
        });
        // A move over the link must report the link's full URL as status text.
        mouse(view, MouseEvent.MOUSE_MOVED, at("a"), MouseEvent.NOBUTTON);
        assertEquals(base + "there", statuses.poll(10, TimeUnit.SECONDS));
        new Until("a hand and the title over the link") {
            boolean holds() {
                return view.getCursor().getType() == Cursor.HAND_CURSOR
                        && "Go there".equals(view.getToolTipText());
            }
        };
        mouse(view, MouseEvent.MOUSE_MOVED, at("p"), MouseEvent.NOBUTTON);
        // Moving off the link must send an empty status text.
        assertEquals("", statuses.poll(10, TimeUnit.SECONDS));
        new Until("the pointer and no tooltip off the link") {
            boolean holds() {
                return view.getCursor().getType() == Cursor.DEFAULT_CURSOR
                        && view.getToolTipText() == null;
            }
        };
    }

    @Test
    public void rightClickAsksContextMenuHandler() throws Exception {
        load("<p><a id='a' href='/there'>A link</a></p><p><img id='img' src='/pic.png'></p>"
                + "<p id='p'>Some text</p>");
        final BlockingQueue<ContextMenuParams> menus = new LinkedBlockingQueue<ContextMenuParams>();
        browser.setContextMenuHandler(new ContextMenuHandler() {
            public void showContextMenu(ContextMenuParams params) {
                menus.add(params);
            }
        });
        // Only a button-3 press is sent; the handler is expected to be called from it alone.
        mouse(view, MouseEvent.MOUSE_PRESSED, at("a"), MouseEvent.BUTTON3);
        ContextMenuParams link = menus.poll(10, TimeUnit.SECONDS);
        assertEquals(base + "there", link.getLinkURL());
        assertEquals("A link", link.getLinkText());
        assertEquals(base + "page", link.getPageURL());
        assertEquals(base + "page", link.getFrameURL());
        assertEquals(MediaType.NONE, link.getMediaType());
        mouse(view, MouseEvent.MOUSE_PRESSED, at("img"), MouseEvent.BUTTON3);
        ContextMenuParams image = menus.poll(10, TimeUnit.SECONDS);
        assertEquals(MediaType.IMAGE, image.getMediaType());
        assertEquals(base + "pic.png", image.getSrcURL());
        // For the image, the link URL is an empty string, not null.
        assertEquals("", image.getLinkURL());
        // Selecting everything first makes the next right-click report a selection that includes
        // the paragraph's text.
        browser.executeCommand(EditorCommand.SELECT_ALL);
        mouse(view, MouseEvent.MOUSE_PRESSED, at("p"), MouseEvent.BUTTON3);
        assertTrue(menus.poll(10, TimeUnit.SECONDS).getSelectionText().contains("Some text"));
    }

    /** The view of an open pop-up widget, or null. */
    private static JComponent popupView(Container container) {
        // Depth-first search of the component tree that returns the first showing BrowserView it
        // meets.
        for (Component child : container.getComponents()) {
            if (child instanceof BrowserView && child.isShowing()) {
                return (JComponent) child;
            }
            JComponent found = child instanceof Container ? popupView((Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JComponent openPopup(Point select) throws Exception {
        click(view, select);
        final JComponent[] popup = new JComponent[1];
        new Until("the option list opens") {
            boolean holds() {
                for (Window window : Window.getWindows()) {
                    // Searches only windows other than the main frame, and a view counts only once
                    // it has a nonzero height.
                    popup[0] = window != frame && window.isShowing() ? popupView(window) : null;
                    if (popup[0] != null && popup[0].getHeight() > 0) {
                        return true;
                    }
                }
                return false;
            }
        };
        // The one-element array lets the anonymous class hand the found view out.
        return popup[0];
    }

    private static void waitClosed(final JComponent popup) throws Exception {
        new Until("the option list closes") {
            boolean holds() {
                return !popup.isShowing();
            }
        };
    }

    @Test
    public void selectShowsOptionsInPopupWidget() throws Exception {
        load("<p><select id='s'><option id='a'>Apple</option><option id='b'>Banana</option>"
                + "</select></p>");
        Point select = at("s");
        BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        element("s").addEventListener(DOMEventType.ChangeEvent, collect(events), false);
        JComponent popup = openPopup(select);
        // Clicks 12 pixels above the list's bottom edge, inside the last option, Banana.
        click(popup, new Point(10, popup.getHeight() - 12));
        assertEquals("change", events.poll(10, TimeUnit.SECONDS));
        assertTrue(element("b").hasAttribute("selected"));
        assertTrue(!element("a").hasAttribute("selected"));
        waitClosed(popup);
        popup = openPopup(select);
        // A wheel event on the main view is expected to close the open list.
        wheel();
        waitClosed(popup);
    }

    @Test
    public void focusFollowsSwingAndTabMovesOn() throws Exception {
        // autofocus puts focus in input a when the page loads, so moving Swing focus away must
        // blur it.
        load("<p><input id='a' autofocus></p><p><input id='b'></p>");
        BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        DOMElement a = element("a");
        a.addEventListener(DOMEventType.FocusEvent, collect(events), false);
        a.addEventListener(DOMEventType.BlurEvent, collect(events), false);
        focus(field);
        assertEquals("blur", events.poll(10, TimeUnit.SECONDS));
        focus(view);
        assertEquals("focus", events.poll(10, TimeUnit.SECONDS));
        // Tab has no character, so only pressed and released are sent, and focus leaves a for b.
        key(KeyEvent.VK_TAB, KeyEvent.CHAR_UNDEFINED);
        assertEquals("blur", events.poll(10, TimeUnit.SECONDS));
        // The typed b shows up in input b only if focus actually reached it.
        type("b");
        // Tab from the last input must leave the page and move Swing focus to the next component,
        // the text field.
        key(KeyEvent.VK_TAB, KeyEvent.CHAR_UNDEFINED);
        new Until("the focus moves on to the next component") {
            boolean holds() {
                return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()
                        == field;
            }
        };
        assertEquals("b", element("b").getAttribute("value"));
    }

    /**
     * Presses at from, moves to each path point in 20 steps and releases at the last point; for
     * example, from (0,0) to (100,40) it passes (5,2), (10,4) and so on up to (100,40), each step
     * truncated by integer division.
     */
    private static void robotDrag(Robot robot, Point from, Point... path) {
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (Point to : path) {
            for (int i = 1; i <= 20; i++) {
                robot.mouseMove(from.x + (to.x - from.x) * i / 20,
                        from.y + (to.y - from.y) * i / 20);
            }
            // The next segment starts where this one ended.
            from = to;
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    /**
     * Robot works in screen coordinates, so component points are shifted by the component's screen
     * origin.
     */
    private Point onScreen(Component component, Point p) {
        Point origin = component.getLocationOnScreen();
        return new Point(origin.x + p.x, origin.y + p.y);
    }

    @Test
    public void dragsLinkOutAndTakesDrops() throws Exception {
        load("<p><a id='a' href='/dragged'>Drag this link</a></p><p><input id='in'></p>");
        Robot robot = new Robot();
        // The Robot pauses 30 ms after each action, which spaces out the drag's moves.
        robot.setAutoDelay(30);
        Point fieldCenter = new Point(field.getWidth() / 2, field.getHeight() / 2);
        // Dragging a link out of the view must drop its absolute URL into the field as text.
        robotDrag(robot, onScreen(view, at("a")), onScreen(field, fieldCenter));
        new Until("the link's URL is dropped into the text field") {
            boolean holds() {
                return field.getText().equals(base + "dragged");
            }
        };
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.setText("dropped");
                field.selectAll();
            }
        });
        // Starts 10 pixels from the field's left edge, inside the selected text.
        robotDrag(robot, onScreen(field, new Point(10, fieldCenter.y)), onScreen(view, at("in")));
        new Until("the dropped text is in the input") {
            boolean holds() {
                return "dropped".equals(element("in").getAttribute("value"));
            }
        };
        // Dropping text into the input must not navigate away from the page.
        assertEquals(base + "page", browser.getURL());

        // Text dragged over the view and out again is not kept for a later drag of data the view
        // cannot read.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.setText("stale");
                field.selectAll();
            }
        });
        Point inField = onScreen(field, new Point(10, fieldCenter.y));
        // Drags the stale text over the input and back out to the field, so nothing is dropped in
        // the view.
        robotDrag(robot, inField, onScreen(view, at("in")), onScreen(field, fieldCenter));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.selectAll();
                // From here on, a drag from the field offers only an image flavor, which the input
                // cannot take as text.
                field.setTransferHandler(new TransferHandler() {
                    public int getSourceActions(JComponent c) {
                        return COPY;
                    }

                    protected Transferable createTransferable(JComponent c) {
                        return new Transferable() {
                            public DataFlavor[] getTransferDataFlavors() {
                                return new DataFlavor[]{DataFlavor.imageFlavor};
                            }

                            public boolean isDataFlavorSupported(DataFlavor flavor) {
                                return DataFlavor.imageFlavor.equals(flavor);
                            }

                            public Object getTransferData(DataFlavor flavor) {
                                return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
                            }
                        };
                    }
                });
            }
        });
        robotDrag(robot, inField, onScreen(view, at("in")));
        // A fixed wait, since nothing should change: the input must still hold dropped, not the
        // stale text.
        Thread.sleep(1000);
        assertEquals("dropped", element("in").getAttribute("value"));
    }

    @Test
    public void crashEndsRendererAndBrowserLoadsAgain() throws Exception {
        final BlockingQueue<RenderEvent> created = new LinkedBlockingQueue<RenderEvent>();
        final BlockingQueue<RenderEvent> gone = new LinkedBlockingQueue<RenderEvent>();
        browser.addRenderListener(new RenderListener() {
            public void onRenderCreated(RenderEvent event) {
                created.add(event);
            }

            public void onRenderGone(RenderEvent event) {
                gone.add(event);
            }
        });
        // The crash URL ends the renderer process, and the render-gone event must report
        // ProcessCrashed.
        browser.loadURL("chrome://crash");
        RenderEvent event = gone.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals(TerminationStatus.ProcessCrashed, event.getTerminationStatus());
        // The load after the crash must bring a render-created event and show the new page's text.
        load("<p id='p'>Back again</p>");
        assertNotNull(created.poll(10, TimeUnit.SECONDS));
        assertEquals("Back again", element("p").getInnerHTML());
    }

    @Test
    public void clickOutsideAnyElementDoesNothing() throws Exception {
        load("<p><a id='a' href='/next'>Next</a></p>");
        BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        // Placed on the document element with bubbling, so it hears clicks anywhere in the page.
        browser.getDocument().getDocumentElement().addEventListener(DOMEventType.ClickEvent,
                collect(events), false);
        // Clicks 5 pixels in from the view's bottom-right corner, away from the link.
        click(view, new Point(view.getWidth() - 5, view.getHeight() - 5));
        click(view, at("a"));
        assertEquals("click", events.poll(10, TimeUnit.SECONDS));
        waitURL(base + "next");
        // Only one click may arrive in total, so the corner click must not have produced one.
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
    }
}
