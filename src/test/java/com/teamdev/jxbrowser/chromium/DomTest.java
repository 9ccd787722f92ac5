/*
 * Tests the DOM API on small pages: reading and changing nodes, event listeners, hit testing at
 * view points, XPath, iframes, editor commands on the focused input, and find-in-page. Each test
 * loads a body through load, which waits for the page and returns the main frame's document. A
 * fresh browser is created before each test and disposed after it.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeType;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEvent;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventListener;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventPhase;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DomTest {

    private Browser browser;

    @Before
    public void create() {
        browser = Browsers.create();
    }

    @After
    public void dispose() {
        browser.dispose();
    }

    /**
     * Wraps the body in html and body tags, waits until the main frame finishes, then reads its
     * document.
     */
    private DOMDocument load(String body) throws InterruptedException {
        Browsers.loadHTMLAndWait(browser, "<html><body>" + body + "</body></html>");
        return browser.getDocument();
    }

    /**
     * Casts to DOMElement, so the node must be an element; a missing id attribute gives null, as
     * checked for missing attributes below.
     */
    private static String id(Object node) {
        return ((DOMElement) node).getAttribute("id");
    }

    @Test
    public void readsDocument() throws Exception {
        DOMDocument doc = load("<div id='a' class='x y' title='t|u'>Hi <b>there</b></div>"
                + "<p class='x' name='n'>p</p><input name='n'>");
        // HTML element names come back in upper case.
        assertEquals("HTML", doc.getDocumentElement().getNodeName());
        DOMElement div = doc.getElementById("a");
        assertEquals("t|u", div.getAttribute("title"));
        assertEquals("x y", div.getAttributes().get("class"));
        assertEquals("t|u", div.getAttributes().get("title"));
        assertTrue(div.hasAttribute("title"));
        // Inner HTML is serialized markup, tags included.
        assertEquals("Hi <b>there</b>", div.getInnerHTML());
        List<DOMNode> children = div.getChildren();
        // Children include text nodes: the text "Hi " and the b element.
        assertEquals(2, children.size());
        assertEquals(DOMNodeType.TextNode, children.get(0).getNodeType());
        assertEquals("Hi ", children.get(0).getNodeValue());
        assertEquals("B", children.get(1).getNodeName());
        assertEquals("a", id(children.get(1).getParent()));
        assertEquals(1, doc.getElementsByTagName("p").size());
        // Both the p and the input carry name n.
        assertEquals(2, doc.getElementsByName("n").size());
        // Both the div and the p carry class x among their classes.
        assertEquals(2, doc.getElementsByClassName("x").size());
        // "*" counts only elements below the div, here just b; text nodes are not counted.
        assertEquals(1, div.getElementsByTagName("*").size());
        assertEquals("B", doc.getDocumentElement().querySelector("div > b").getNodeName());
        assertEquals(2, doc.getDocumentElement().querySelectorAll(".x").size());
    }

    @Test
    public void changesDocument() throws Exception {
        // Traced: one, two; append three gives one, two, three; insert zero before one gives zero,
        // one, two, three; replace two with em gives zero, one, em, three; removing one leaves
        // zero, em, three.
        DOMDocument doc = load("<ul id='l'><li id='one'>1</li><li id='two'>2</li></ul>");
        DOMElement list = doc.getElementById("l");
        DOMElement three = doc.createElement("li");
        DOMNode text3 = doc.createTextNode("3");
        assertEquals(DOMNodeType.TextNode, text3.getNodeType());
        three.appendChild(text3);
        assertTrue(list.appendChild(three));
        DOMElement zero = doc.createElement("li");
        assertTrue(zero.setAttribute("id", "zero"));
        assertTrue(list.insertChild(zero, doc.getElementById("one")));
        DOMElement two = doc.createElement("em");
        assertTrue(list.replaceChild(two, doc.getElementById("two")));
        assertTrue(list.removeChild(doc.getElementById("one")));
        DOMNode text = three.getChildren().get(0);
        text.setNodeValue("three");
        assertEquals("three", text.getNodeValue());
        zero.removeAttribute("id");
        // Whitespace is stripped, so formatting does not matter; that is why the expected text
        // reads ulid.
        String html = browser.getHTML().replaceAll("\\s", "");
        // The li elements show no ids: the new one had none, and zero lost its id above.
        assertTrue(html, html.contains("<ulid=\"l\"><li></li><em></em><li>three</li></ul>"));
        // Removing a node that is not a child returns false instead of throwing.
        assertFalse(list.removeChild(doc.getDocumentElement()));
    }

    @Test
    public void returnsNullForMissingElements() throws Exception {
        DOMDocument doc = load("<p id='p'>x</p>");
        assertNull(doc.getElementById("none"));
        assertNull(doc.getDocumentElement().querySelector("#none"));
        // A missing attribute is null, not an empty string.
        assertNull(doc.getElementById("p").getAttribute("missing"));
        // No matches give an empty list, not null.
        assertTrue(doc.getElementsByTagName("table").isEmpty());
    }

    @Test
    public void deliversEventsToListeners() throws Exception {
        DOMDocument doc = load("<div id='outer'><span id='inner'>click</span></div>");
        BlockingQueue<DOMEvent> atInner = new LinkedBlockingQueue<DOMEvent>();
        BlockingQueue<DOMEvent> atOuter = new LinkedBlockingQueue<DOMEvent>();
        // Collects SEVERE records from the IPC logger while events are delivered; the test expects
        // none.
        final List<LogRecord> errors = new CopyOnWriteArrayList<LogRecord>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.SEVERE) {
                    errors.add(record);
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        LoggerProvider.getIPCLogger().addHandler(handler);
        DOMElement inner = doc.getElementById("inner");
        // Another wrapper of the same node, without listeners, is left alone by its events.
        assertEquals("inner", id(doc.getElementById("inner")));
        // false means bubbling-phase listeners, not capturing ones.
        inner.addEventListener(DOMEventType.ClickEvent, collect(atInner), false);
        doc.getElementById("outer").addEventListener(DOMEventType.ClickEvent, collect(atOuter),
                false);
        inner.click();
        // Waits up to 10 seconds for the event to bubble up to the outer div.
        DOMEvent event = atOuter.poll(10, TimeUnit.SECONDS);
        assertEquals(DOMEventType.ClickEvent, event.getType());
        // At the outer listener the phase is bubbling, while the target stays the inner span.
        assertEquals(DOMEventPhase.BubblingPhase, event.getEventPhase());
        assertEquals("inner", id(event.getTarget()));
        assertNotNull(event.getCurrentTarget());
        assertTrue(event.isBubbles() && event.isCancelable());
        // In DOM dispatch the target phase comes before bubbling, so the inner listener's event is
        // expected to be queued already and poll needs no wait.
        assertEquals(DOMEventPhase.AtTarget, atInner.poll().getEventPhase());
        LoggerProvider.getIPCLogger().removeHandler(handler);
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void removedListenerGetsNoEvent() throws Exception {
        DOMDocument doc = load("<div id='outer'><span id='inner'>click</span></div>");
        BlockingQueue<DOMEvent> removed = new LinkedBlockingQueue<DOMEvent>();
        BlockingQueue<DOMEvent> kept = new LinkedBlockingQueue<DOMEvent>();
        DOMElement inner = doc.getElementById("inner");
        DOMEventListener listener = collect(removed);
        inner.addEventListener(DOMEventType.ClickEvent, listener, false);
        doc.getElementById("outer").addEventListener(DOMEventType.ClickEvent, collect(kept), false);
        // Removal uses the same listener object and capture flag as the add.
        inner.removeEventListener(DOMEventType.ClickEvent, listener, false);
        inner.click();
        // Waiting for the kept event first ensures the click was dispatched before the removed
        // queue is checked.
        assertNotNull(kept.poll(10, TimeUnit.SECONDS));
        assertTrue(removed.isEmpty());
    }

    /**
     * Queues each event it gets, so tests can wait for delivery with poll.
     */
    private static DOMEventListener collect(final BlockingQueue<DOMEvent> events) {
        return new DOMEventListener() {
            public void handleEvent(DOMEvent event) {
                events.add(event);
            }
        };
    }

    @Test
    public void findsNodeAtPoint() throws Exception {
        load("<p><a id='a' href='http://127.0.0.1/x'>link</a> text</p><p id='b'>second</p>"
                + "<img src='http://127.0.0.1/i.png' alt='picture'>");
        // Gives the page a layout size for the hit tests below.
        browser.getView().updateSize(300, 200);
        DOMNodeAtPoint link = browser.getNodeAtPoint(12, 12);
        assertEquals("a", id(link.getNode()));
        // View point (12, 12) is (4, 4) inside the link, so the link starts at (8, 8).
        assertEquals(new Point(4, 4), link.getLocalPoint());
        assertEquals("http://127.0.0.1/x", link.getAbsoluteLinkURL());
        // The link URL and URL element come from the anchor itself.
        assertEquals("a", id(link.getURLElement()));
        assertEquals("b", id(browser.getNodeAtPoint(12, 35).getNode()));
        // x = 250 lies past the text but still hits the paragraph, as the block spans the width.
        assertEquals("b", id(browser.getNodeAtPoint(250, 35).getNode()));
        assertEquals("http://127.0.0.1/i.png", browser.getNodeAtPoint(12, 58).getAbsoluteImageURL());
    }

    @Test
    public void evaluatesXPath() throws Exception {
        DOMDocument doc = load("<p id='one'>one</p><p id='two'>two</p>");
        DOMElement root = doc.getDocumentElement();
        XPathResult count = doc.evaluate("count(//p)");
        assertTrue(count.isNumber());
        assertEquals(2, count.getNumber(), 0);
        assertEquals("two", doc.evaluate("string(//p[2])").getString());
        assertTrue(doc.evaluate("count(//p) > 1").getBoolean());
        // The iterator yields nodes in document order; after the last one it returns an item whose
        // node is null.
        XPathIterator iterator = doc.evaluate("//p").getIterator();
        assertEquals("one", id(iterator.getNextItem().getNode()));
        assertEquals("two", id(iterator.getNextItem().getNode()));
        assertNull(iterator.getNextItem().getNode());
        assertEquals(2, doc.evaluate("//p", root, XPathResultType.ORDERED_NODE_SNAPSHOT_TYPE)
                .getSnapshotNodes().size());
        assertEquals("two", id(doc.evaluate("//p[@id='two']", root,
                XPathResultType.FIRST_ORDERED_NODE_TYPE).getSingleNode()));
        // Asking for STRING_TYPE turns the number 1 into "1".
        assertEquals("1", doc.evaluate("count(//p) - 1", root, XPathResultType.STRING_TYPE)
                .getString());
        // Malformed XPath yields an error result instead of an exception.
        assertTrue(doc.evaluate("//p[").isError());
    }

    @Test
    public void loadsAndReadsFrames() throws Exception {
        load("<iframe srcdoc=\"<p id='in'>inner</p>\"></iframe>"
                + "<iframe src='data:text/html,<b id=data>two</b>'></iframe>");
        List<Long> ids = new ArrayList<Long>(browser.getFramesIds());
        assertEquals(2, ids.size());
        // The smaller id is taken as the first iframe, so the test expects ids to grow in creation
        // order.
        long first = Math.min(ids.get(0), ids.get(1));
        long second = Math.max(ids.get(0), ids.get(1));
        assertEquals("inner", browser.getDocument(first).getElementById("in").getInnerHTML());
        assertEquals("two", browser.getDocument(second).getElementById("data").getInnerHTML());
        browser.loadHTML(first, "<i>replaced</i>");
        assertTrue(browser.getHTML(first).contains("<i>replaced</i>"));
        // Content loaded into the frame does not appear in the main frame's HTML.
        assertFalse(browser.getHTML().contains("replaced"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsUnknownFrameId() throws Exception {
        load("<iframe srcdoc='x'></iframe>");
        // An id that names no frame raises IllegalArgumentException.
        browser.getDocument(1234567L);
    }

    @Test
    public void editsFocusedInputAndSelection() throws Exception {
        // autofocus gives the input focus, so editor commands act on it.
        DOMDocument doc = load("<input id='i' value='ab' autofocus><p id='p'>Some text</p>");
        DOMElement input = doc.getElementById("i");
        assertTrue(browser.isCommandEnabled(EditorCommand.INSERT_HTML));
        // The HTML is inserted at the caret after "ab", giving "abcd".
        assertTrue(browser.executeCommand(EditorCommand.INSERT_HTML, "cd"));
        assertEquals("abcd", input.getAttribute("value"));
        assertTrue(browser.executeCommand(EditorCommand.SELECT_ALL));
        assertEquals("abcd", browser.getSelectedText());
        assertTrue(browser.executeCommand(EditorCommand.CUT));
        assertEquals("", input.getAttribute("value"));
        assertTrue(browser.executeCommand(EditorCommand.PASTE));
        // Undo reverts the paste, so the value is empty again, as the cut left it.
        assertTrue(browser.executeCommand(EditorCommand.UNDO));
        assertEquals("", input.getAttribute("value"));
        // Clicking the paragraph moves focus off the input, so paste is disabled and the selection
        // is cleared.
        doc.getElementById("p").click();
        assertFalse(browser.isCommandEnabled(EditorCommand.PASTE));
        assertEquals("", browser.getSelectedText());
        // Select all now covers the page text, which is "Some text" alone; the input's value is
        // not part of it.
        assertTrue(browser.executeCommand(EditorCommand.SELECT_ALL));
        assertEquals("Some text", browser.getSelectedText());
    }

    @Test
    public void findsText() throws Exception {
        load("<p>Apple apple APPLE</p><p>pineapple</p>");
        // The second argument is match case: case-sensitive "apple" matches the middle word and
        // the one inside "pineapple", 2 in all; ignoring case gives 4.
        assertEquals(2, browser.findText(new SearchParams("apple", true, true))
                .getNumberOfMatches());
        SearchResult result = browser.findText(new SearchParams("apple", false, true));
        assertEquals(4, result.getNumberOfMatches());
        // The third argument is the direction, with 1-based indices: forward gives 1 then 2,
        // backward gives 1, then wraps to 4, then 3.
        assertEquals(1, result.indexOfSelectedMatch());
        assertEquals(2, browser.findText(new SearchParams("apple", false, true))
                .indexOfSelectedMatch());
        assertEquals(1, browser.findText(new SearchParams("apple", false, false))
                .indexOfSelectedMatch());
        assertEquals(4, browser.findText(new SearchParams("apple", false, false))
                .indexOfSelectedMatch());
        assertEquals(3, browser.findText(new SearchParams("apple", false, false))
                .indexOfSelectedMatch());
        // Keeps the third match, "APPLE", selected while ending the search.
        browser.stopFindingText(StopFindAction.KEEP_SELECTION);
        // A round trip on the Browser channel, so the stop is handled before the next read.
        browser.getTitle();
        assertEquals("APPLE", browser.getSelectedText());
        // After the stop, a new forward search starts again at the first match.
        assertEquals(1, browser.findText(new SearchParams("apple", false, true))
                .indexOfSelectedMatch());
        // No match gives a count of 0.
        assertEquals(0, browser.findText(new SearchParams("pear")).getNumberOfMatches());
    }
}
