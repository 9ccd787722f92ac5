// Stand-in for the engine process: the view's input (mouse, wheel, keys, focus, drag and drop).
package engine;

import com.teamdev.jxbrowser.chromium.TerminationStatus;
import com.teamdev.jxbrowser.chromium.internal.CursorType;
import com.teamdev.jxbrowser.chromium.internal.MultipartFormDataBuilder;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DragTargetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardKeyboardMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardMouseMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardMouseWheelMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCursorChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRenderViewCreatedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRenderViewGoneMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShowContextMenuMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnStartDraggingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnStatusChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTakeFocusMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTooltipChangeMessage;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.jsoup.nodes.Node;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * Acts on the input the library forwards from a browser's view, hit-testing it against the layout
 * the page is painted with ({@link Painter#boxAt}): clicks (DOM events, then following links,
 * focusing fields, choosing files, opening a select's options, submitting forms), the cursor,
 * status and tooltip over what the mouse is on, the context menu, wheel scrolling, keys typed into
 * the focused field (Enter submits its form, Tab moves the focus and past the last field gives it
 * back to the library), focus and blur as the view gains and loses it, drags of links and of the
 * selection out of the view and drops onto it. Loading {@code chrome://crash} ends the page's
 * renderer; the next load starts a new one.
 */
final class Input implements Engine.Handler {

    private static final int LEFT = 1;
    private static final int RIGHT = 3;
    /** Pixels a wheel unit scrolls. */
    private static final int WHEEL_STEP = 20;
    /** How far the mouse moves with the button down before a drag starts. */
    private static final int DRAG_DISTANCE = 4;
    /** The exit code a renderer ends with when it crashes (SIGSEGV). */
    private static final int CRASH_CODE = 11;
    private static final String CRASH_URL = "chrome://crash";
    private static final Map<Browser, Pointer> pointers =
            Collections.synchronizedMap(new WeakHashMap<Browser, Pointer>());
    /** Browsers whose renderer has ended. */
    private static final Set<Browser> gone =
            Collections.newSetFromMap(new ConcurrentHashMap<Browser, Boolean>());

    /** What the mouse does in a view: the element pressed, and what the view shows for hover. */
    private static final class Pointer {
        Element pressed;
        int pressX;
        int pressY;
        boolean dragging;
        int cursor = -1;
        String status = "";
        String tooltip = "";
    }

    private Input() {
    }

    static void register() {
        Input input = new Input();
        MessageType[] types = {MessageType.ForwardMouse, MessageType.ForwardMouseWheel,
                MessageType.ForwardKeyboard, MessageType.Focus, MessageType.Unfocus,
                MessageType.DragTarget, MessageType.DragEnded, MessageType.DisposePopup};
        for (MessageType type : types) {
            Engine.on(type, input);
        }
        Engine.beforeLoad.add(new Engine.Check() {
            public boolean allows(Browser b, Page page, int index, String url, boolean redirect) {
                if (CRASH_URL.equals(url)) {
                    gone.add(b);
                    b.channel.send(new OnRenderViewGoneMessage(generate(), CRASH_CODE,
                            TerminationStatus.ProcessCrashed.ordinal()));
                    return false;
                }
                if (gone.remove(b)) {
                    b.channel.send(new OnRenderViewCreatedMessage(generate()));
                }
                return true;
            }
        });
    }

    public void handle(Browser b, Message message) throws Exception {
        if (Popups.handle(b, message)) {
            return;
        }
        Dom.State s = Dom.state(b);
        switch (message.getType()) {
            case ForwardMouse:
                mouse(b, (ForwardMouseMessage) message);
                break;
            case ForwardMouseWheel:
                wheel(b, (ForwardMouseWheelMessage) message);
                break;
            case ForwardKeyboard:
                key(b, s, (ForwardKeyboardMessage) message);
                break;
            case Focus:
            case Unfocus:
                if (s.focus != null) {
                    Dom.dispatch(b, s.focus,
                            message.getType() == MessageType.Focus ? "focus" : "blur");
                }
                break;
            case DragTarget:
                drop(b, s, (DragTargetMessage) message);
                break;
            case DragEnded:
                pointer(b).dragging = false;
                break;
            default:
                break;
        }
    }

    private static Pointer pointer(Browser b) {
        synchronized (pointers) {
            Pointer pointer = pointers.get(b);
            if (pointer == null) {
                pointer = new Pointer();
                pointers.put(b, pointer);
            }
            return pointer;
        }
    }

    private static void mouse(Browser b, ForwardMouseMessage m) throws Exception {
        Pointer p = pointer(b);
        Painter.Box box = Painter.boxAt(b, m.getX(), m.getY());
        Element target = box == null ? null : box.node;
        switch (m.getId()) {
            case MouseEvent.MOUSE_PRESSED:
                p.pressed = null;
                p.dragging = false;
                if (target != null) {
                    Dom.dispatch(b, target, "mousedown");
                    if (m.getButton() == RIGHT) {
                        contextMenu(b, target, m.getX(), m.getY());
                    } else if (m.getButton() == LEFT) {
                        p.pressed = target;
                        p.pressX = m.getX();
                        p.pressY = m.getY();
                    }
                }
                break;
            case MouseEvent.MOUSE_RELEASED:
                Element pressed = p.pressed;
                p.pressed = null;
                if (target != null) {
                    Dom.dispatch(b, target, "mouseup");
                    if (target == pressed && !p.dragging) {
                        click(b, target);
                        if (m.getClickCount() == 2) {
                            Dom.dispatch(b, target, "dblclick");
                        }
                    }
                }
                break;
            case MouseEvent.MOUSE_DRAGGED:
                drag(b, p, m.getX(), m.getY());
                break;
            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_EXITED:
                hover(b, p, m.getId() == MouseEvent.MOUSE_MOVED ? target : null);
                break;
            default:
                break;
        }
    }

    /**
     * A click on the node: the click event (which moves the focus), then what the element does: a
     * link loads its URL (in a new window for a target other than the page's own), a file input
     * runs its file chooser, a select shows its options and a submit button submits its form.
     */
    static void click(Browser b, Node target) throws Exception {
        Dom.State s = Dom.state(b);
        Element before = s.focus;
        Dom.dispatch(b, target, "click");
        focusMoved(b, before, s.focus);
        if (!(target instanceof Element)) {
            return;
        }
        Element element = (Element) target;
        Element link = element.closest("a[href]");
        String type = element.attr("type").toLowerCase();
        String name = element.normalName();
        if (link != null) {
            String frame = link.attr("target");
            // A link with no target, or _self, _top or _parent, loads into the whole page even
            // from inside an iframe. Chromium loads _self into the link's own frame and _parent
            // into the frame's parent.
            if (frame.isEmpty() || frame.matches("_self|_top|_parent")) {
                load(b, new Page(Loader.canonical(link.absUrl("href")), null, null, null, null));
            } else {
                Windows.open(b, link.absUrl("href"), "_blank".equals(frame) ? "" : frame, "");
            }
        } else if ("input".equals(name) && "file".equals(type)) {
            if (FileChooser.choose(b, element)) {
                Dom.dispatch(b, element, "change");
                Painter.paint(b);
            }
        } else if ("select".equals(name)) {
            Popups.show(b, element);
        } else if ("input".equals(name) && "submit".equals(type)
                || "button".equals(name) && type.matches("|submit")) {
            submit(b, element);
        }
    }

    private static void load(Browser b, Page page) throws Exception {
        Navigation.load(b, page, -1);
    }

    /**
     * Sends the data of the element's form to its action: a GET with a query or a POST, as
     * multipart/form-data with the chosen files when the form's enctype says so.
     */
    private static void submit(Browser b, Element control) throws Exception {
        Element form = control.closest("form");
        if (!(form instanceof FormElement)) {
            return;
        }
        Dom.dispatch(b, form, "submit");
        String action = form.attr("action").isEmpty() ? b.page.url : form.absUrl("action");
        if ("post".equalsIgnoreCase(form.attr("method"))
                && "multipart/form-data".equalsIgnoreCase(form.attr("enctype"))) {
            load(b, multipart((FormElement) form, action));
            return;
        }
        StringBuilder data = new StringBuilder();
        for (org.jsoup.Connection.KeyVal field : ((FormElement) form).formData()) {
            data.append(data.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(field.key(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.value(), "UTF-8"));
        }
        if ("post".equalsIgnoreCase(form.attr("method"))) {
            load(b, new Page(action, "Content-Type: application/x-www-form-urlencoded\n",
                    data.toString().getBytes("UTF-8"), null, null));
        } else {
            load(b, new Page(action.replaceAll("[?#].*", "") + "?" + data, null, null, null, null));
        }
    }

    /**
     * A multipart POST of the form: its body as the library's builder writes it (file parts
     * named by the files' names, without their content), the paths of the chosen files in the
     * page's file list.
     */
    private static Page multipart(FormElement form, String action) throws Exception {
        Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        Map<String, List<String>> files = new LinkedHashMap<String, List<String>>();
        Map<String, List<String>> names = new LinkedHashMap<String, List<String>>();
        for (Element input : form.elements()) {
            if ("file".equalsIgnoreCase(input.attr("type"))) {
                List<String> paths = FileChooser.files(input);
                List<String> fileNames = new ArrayList<String>();
                for (String path : paths) {
                    fileNames.add(new File(path).getName());
                }
                files.put(input.attr("name"), paths);
                names.put(input.attr("name"), fileNames);
            }
        }
        for (org.jsoup.Connection.KeyVal field : form.formData()) {
            if (!files.containsKey(field.key())) {
                if (!values.containsKey(field.key())) {
                    values.put(field.key(), new ArrayList<String>());
                }
                values.get(field.key()).add(field.value());
            }
        }
        String boundary = "----EngineFormBoundary" + Long.toHexString(System.nanoTime());
        MultipartFormDataBuilder builder = new MultipartFormDataBuilder(boundary);
        Page page = new Page(action, "Content-Type: multipart/form-data; boundary=" + boundary
                + "\n", builder.buildKeyValues(values, names).getBytes("UTF-8"), null, null);
        page.fileList = builder.buildFileList(files);
        return page;
    }

    /** Fires blur and focus when the focus has moved from one element to another. */
    private static void focusMoved(Browser b, Element before, Element after) {
        if (before != after && before != null) {
            Dom.dispatch(b, before, "blur");
        }
        if (before != after && after != null) {
            Dom.dispatch(b, after, "focus");
        }
    }

    /** Tells the view what is under the mouse: the cursor, a link's URL and a title. */
    private static void hover(Browser b, Pointer p, Element target) {
        Element link = target == null ? null : target.closest("a[href]");
        Element titled = target == null ? null : target.closest("[title]");
        // The cursor comes only from links and editable fields. The CSS cursor property is
        // ignored, unlike Chromium, which shows it.
        CursorType cursor = link != null ? CursorType.TypeHand
                            : Editing.editable(target) ? CursorType.TypeIBeam
                            : CursorType.TypePointer;
        String status = link == null ? "" : link.absUrl("href");
        String tooltip = titled == null ? "" : titled.attr("title");
        if (cursor.ordinal() != p.cursor) {
            p.cursor = cursor.ordinal();
            b.channel.send(new OnCursorChangeMessage(generate(), p.cursor, new byte[0], 0, 0));
        }
        if (!status.equals(p.status)) {
            p.status = status;
            b.channel.send(new OnStatusChangeMessage(generate(), status));
        }
        if (!tooltip.equals(p.tooltip)) {
            p.tooltip = tooltip;
            b.channel.send(new OnTooltipChangeMessage(generate(), tooltip));
        }
    }

    private static void contextMenu(Browser b, Element target, int x, int y) {
        Dom.State s = Dom.state(b);
        Element link = target.closest("a[href]");
        // MediaType's values: NONE 0, IMAGE 1, VIDEO 2, AUDIO 3, CANVAS 4.
        int media = Math.max(0, Arrays.asList("", "img", "video", "audio", "canvas")
                .indexOf(target.normalName()));
        Document document = target.ownerDocument();
        String selection = s.scope != null && s.scope.ownerDocument() == document
                           ? Editing.selected(s) : "";
        b.channel.send(new OnShowContextMenuMessage(generate(), media, x, y,
                link == null ? "" : link.absUrl("href"), link == null ? "" : link.text(),
                target.hasAttr("src") ? target.absUrl("src") : "", false, b.page.url,
                document.location(), Browser.MAIN_FRAME_ID, selection, "",
                document.charset().name()));
    }

    /** Scrolls the page by the wheel's units, within its height. */
    private static void wheel(Browser b, ForwardMouseWheelMessage m) throws Exception {
        Page page = b.page;
        if (page == null) {
            return;
        }
        // Only the page itself scrolls, and only vertically. Chromium scrolls the scrollable
        // element under the mouse first.
        int bottom = 0;
        for (Painter.Box box : Painter.layout(b)) {
            bottom = Math.max(bottom, box.bounds.y + box.bounds.height + page.scrollY);
        }
        int most = Math.max(0, bottom + Painter.MARGIN - b.height);
        // The units come negated: below zero scrolls down.
        int scroll = Math.max(0, Math.min(most, page.scrollY - m.getUnitsToScroll() * WHEEL_STEP));
        if (scroll != page.scrollY) {
            page.scrollY = scroll;
            Painter.paint(b);
        }
    }

    /**
     * A key: keydown, keypress or keyup at the focused element (else the body); a typed character
     * goes into the focused field, Backspace deletes (with no field focused it goes back), Enter
     * submits an input's form and Tab moves the focus.
     */
    private static void key(Browser b, Dom.State s, ForwardKeyboardMessage m) throws Exception {
        if (s.document == null || s.document.body() == null) {
            return;
        }
        Element focus = Editing.editable(s.focus) ? s.focus : null;
        Element target = focus != null ? focus : s.document.body();
        int code = m.getNativeKeyCode();
        char c = m.getCharacter();
        if (m.getId() == KeyEvent.KEY_PRESSED) {
            Dom.dispatch(b, target, "keydown");
            if (code == KeyEvent.VK_TAB) {
                tab(b, s, (m.getModifiers() & InputEvent.SHIFT_DOWN_MASK) != 0);
            } else if (code == KeyEvent.VK_BACK_SPACE && focus != null) {
                if (s.scope == focus && s.start == s.end && s.start > 0) {
                    Editing.select(s, focus, s.start - 1, s.end);
                }
                edit(b, s, focus, "");
            } else if (code == KeyEvent.VK_BACK_SPACE) {
                Navigation.goTo(b, b.historyIndex - 1);
            } else if (m.isReturn() && focus != null && "input".equals(focus.normalName())) {
                submit(b, focus);
            }
        } else if (m.getId() == KeyEvent.KEY_TYPED) {
            Dom.dispatch(b, target, "keypress");
            if (focus != null && (c >= ' ' && c != '\u007f'
                    || c == '\n' && "textarea".equals(focus.normalName()))) {
                edit(b, s, focus, String.valueOf(c));
            }
        } else {
            Dom.dispatch(b, target, "keyup");
        }
    }

    /** Puts the text in place of the field's selection (its caret at the end if it has none). */
    private static void edit(Browser b, Dom.State s, Element field, String text) throws Exception {
        if (s.scope != field) {
            Editing.focus(s, field);
        }
        Editing.replace(s, field, text);
        Dom.dispatch(b, field, "input");
        Painter.paint(b);
    }

    /** Moves the focus to the next (previous) field, or past the last one out of the page. */
    private static void tab(Browser b, Dom.State s, boolean back) {
        List<Element> fields = new ArrayList<Element>();
        // Fields are visited in document order and tabindex is ignored, unlike Chromium, which
        // visits positive tabindex values first and skips elements with tabindex -1.
        for (Element element : s.document.getAllElements()) {
            if (Editing.editable(element)) {
                fields.add(element);
            }
        }
        Element before = s.focus;
        int at = fields.indexOf(before);
        int next = back ? (at < 0 ? fields.size() : at) - 1 : at + 1;
        if (next < 0 || next >= fields.size()) {
            Editing.focus(s, null);
            b.channel.send(new OnTakeFocusMessage(generate(), back));
        } else {
            Editing.focus(s, fields.get(next));
        }
        focusMoved(b, before, s.focus);
    }

    /** Starts a drag of the link or the selection pressed once the mouse has moved far enough. */
    private static void drag(Browser b, Pointer p, int x, int y) {
        if (p.pressed == null || p.dragging
                || Math.abs(x - p.pressX) + Math.abs(y - p.pressY) < DRAG_DISTANCE) {
            return;
        }
        Dom.State s = Dom.state(b);
        Element link = p.pressed.closest("a[href]");
        String selection = s.scope instanceof Document ? Editing.selected(s) : "";
        if (link != null || !selection.isEmpty()) {
            p.dragging = true;
            // The operations allowed: copy (1).
            b.channel.send(new OnStartDraggingMessage(generate(),
                    link == null ? "" : link.absUrl("href"), link == null ? "" : link.text(),
                    link == null ? selection : "", "", "", "", 1));
        }
    }

    /**
     * A drop onto the view: a field under it gets the text (or URL); elsewhere a URL is loaded.
     * Drops outside the view (a drag from it that ended elsewhere) do nothing.
     */
    private static void drop(Browser b, Dom.State s, DragTargetMessage m) throws Exception {
        int x = m.getX();
        int y = m.getY();
        if (m.getFlag() != DragTargetMessage.Flag.DragTargetDrop || x < 0 || y < 0
                || x >= b.width || y >= b.height) {
            return;
        }
        Painter.Box box = Painter.boxAt(b, x, y);
        if (box != null && Editing.editable(box.node)) {
            Element before = s.focus;
            Editing.focus(s, box.node);
            focusMoved(b, before, box.node);
            edit(b, s, box.node, m.getURL().isEmpty() ? m.getText() : m.getURL());
        } else if (!m.getURL().isEmpty()) {
            load(b, new Page(Loader.canonical(m.getURL()), null, null, null, null));
        }
    }
}
