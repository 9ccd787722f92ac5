// Stand-in for the engine process: the DOM of the page's documents, its events and hit tests.
package engine;

import com.teamdev.jxbrowser.chromium.dom.DOMNodeType;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventPhase;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.AddRemoveDOMEventsListenerMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.AppendChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateElementMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateTextNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ElementGetSetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetDocumentElementMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetDocumentMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetElementByIdMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetElementsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetNodeAtPointMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetNodeDataMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.InsertChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHandleDOMEventMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.QuerySelectorAllMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.QuerySelectorMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RemoveChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ReplaceChildNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetNodeValueMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SimulateClickMessage;
import org.jsoup.nodes.CDataNode;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.DocumentType;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Selector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * Serves the DOM requests of the Render channel on the jsoup documents of the page shown. A node
 * gets an id, its pointer, the first time it is named and keeps it while the page is shown; what
 * belongs to a page (ids, frames, listeners, XPath results, focus, selection, find) is its
 * {@link State}, made anew when the browser shows another document.
 */
final class Dom implements Engine.Handler {

    /**
     * Any event type not in this list is dispatched as bubbling, unlike a browser, where types
     * such as mouseenter and mouseleave do not bubble either.
     */
    private static final List<String> NOT_BUBBLING =
            Arrays.asList("focus", "blur", "load", "unload", "abort", "error", "resize", "scroll");
    /**
     * Types outside this list are reported as not cancelable, unlike a browser, where contextmenu
     * and wheel events, for example, can be canceled.
     */
    private static final List<String> CANCELABLE = Arrays.asList("click", "dblclick",
            "mousedown", "mouseup", "mouseover", "mouseout", "mousemove", "keydown", "keyup",
            "keypress", "submit");
    /** Node ids start above the main frame's id, as frame ids are their iframes' node ids. */
    private static final AtomicLong lastId = new AtomicLong(Browser.MAIN_FRAME_ID);
    private static final Map<Browser, State> states =
            Collections.synchronizedMap(new WeakHashMap<Browser, State>());

    static void register() {
        Dom dom = new Dom();
        MessageType[] types = {MessageType.GetDocument, MessageType.GetDocumentElement,
                MessageType.GetElementById, MessageType.ElementGetSet, MessageType.GetElements,
                MessageType.GetNodeData, MessageType.AddRemoveDOMEvents,
                MessageType.GetNodeAtPoint, MessageType.SimulateClick, MessageType.SetNodeValue,
                MessageType.CreateElement, MessageType.CreateTextNode,
                MessageType.InsertChildNode, MessageType.ReplaceChildNode,
                MessageType.RemoveChildNode, MessageType.AppendChildNode,
                MessageType.QuerySelector, MessageType.QuerySelectorAll};
        for (MessageType type : types) {
            Engine.on(type, dom);
        }
        Frames.register();
        XPaths.register();
        Editing.register();
    }

    /** What the stand-in keeps for the document a browser shows. */
    static final class State {
        final Document document;
        final Map<Long, Node> nodes = new HashMap<Long, Node>();
        final Map<Node, Long> ids = new IdentityHashMap<Node, Long>();
        /** Subframe documents by frame id (the id of their iframe), in load order. */
        final Map<Long, Document> frames = new LinkedHashMap<Long, Document>();
        final Map<Long, Listener> listeners = new LinkedHashMap<Long, Listener>();
        final Map<Long, XPaths.Result> results = new HashMap<Long, XPaths.Result>();
        /** The focused editable element, or null. */
        Element focus;
        /** The selection: [start, end) of the text of a document or of the focused element. */
        Node scope;
        int start;
        int end;
        final List<Editing.Edit> undo = new ArrayList<Editing.Edit>();
        final List<Editing.Edit> redo = new ArrayList<Editing.Edit>();
        /** The find session: its text, case rule and current match (-1 for none). */
        String findText;
        boolean findCase;
        int findIndex = -1;

        State(Document document) {
            this.document = document;
            Element autofocus = document == null ? null : document.selectFirst("[autofocus]");
            Editing.focus(this, Editing.editable(autofocus) ? autofocus : null);
        }

        long id(Node node) {
            Long id = ids.get(node);
            if (id == null) {
                id = newId();
                ids.put(node, id);
                nodes.put(id, node);
            }
            return id;
        }

        /** The node as the library reads it: "id,nodeType", or "" for none. */
        String ref(Node node) {
            return node == null ? "" : id(node) + "," + type(node);
        }

        String refs(List<? extends Node> nodes) {
            StringBuilder text = new StringBuilder();
            for (Node node : nodes) {
                text.append(text.length() == 0 ? "" : ";").append(ref(node));
            }
            return text.toString();
        }

        Node node(long id) {
            return nodes.get(id);
        }

        Element element(long id) {
            Node node = nodes.get(id);
            return node instanceof Element ? (Element) node : null;
        }
    }

    /** A DOM event listener added to a node. */
    static final class Listener {
        final Node node;
        final String type;
        final boolean capture;

        Listener(Node node, String type, boolean capture) {
            this.node = node;
            this.type = type;
            this.capture = capture;
        }
    }

    static long newId() {
        return lastId.incrementAndGet();
    }

    static State state(Browser b) {
        Page page = b.page;
        Document document = page == null ? null : page.document;
        synchronized (states) {
            State state = states.get(b);
            if (state == null || state.document != document) {
                state = new State(document);
                states.put(b, state);
            }
            return state;
        }
    }

    static int type(Node node) {
        DOMNodeType type = node instanceof Document ? DOMNodeType.DocumentNode
                : node instanceof Element ? DOMNodeType.ElementNode
                : node instanceof CDataNode ? DOMNodeType.CDataSectionNode
                : node instanceof TextNode || node instanceof DataNode ? DOMNodeType.TextNode
                : node instanceof Comment ? DOMNodeType.CommentNode
                : node instanceof DocumentType ? DOMNodeType.DocumentTypeNode
                : DOMNodeType.ProcessingInstructionNode;
        return type.getValue();
    }

    /**
     * Fires an event of the type at the target: to the listeners for it on the target's
     * ancestors added for capture, on the target, then, if the type bubbles, on the ancestors
     * added for bubbling. Each gets an OnHandleDOMEvent routed by the listener's node and naming
     * the target; an {@code on<type>} attribute of a node past the capture runs as well. A click
     * then moves the focus to the target if it is editable.
     */
    static void dispatch(Browser b, Node target, String type) {
        State state = state(b);
        List<Node> path = new ArrayList<Node>();
        for (Node node = target.parent(); node != null; node = node.parent()) {
            path.add(node);
        }
        boolean bubbles = !NOT_BUBBLING.contains(type);
        for (int i = path.size() - 1; i >= 0; i--) {
            fire(b, state, path.get(i), target, type, DOMEventPhase.CapturingPhase, bubbles);
        }
        fire(b, state, target, target, type, DOMEventPhase.AtTarget, bubbles);
        for (int i = 0; bubbles && i < path.size(); i++) {
            fire(b, state, path.get(i), target, type, DOMEventPhase.BubblingPhase, true);
        }
        // Focus moves here after the click event, even when a listener canceled the event, while a
        // browser moves focus on mousedown and keeps it where it was if that mousedown is
        // canceled.
        if ("click".equals(type)) {
            Editing.focus(state, Editing.editable(target) ? (Element) target : null);
        }
    }

    private static void fire(Browser b, State state, Node node, Node target, String type,
                             DOMEventPhase phase, boolean bubbles) {
        for (Map.Entry<Long, Listener> entry
                : new ArrayList<Map.Entry<Long, Listener>>(state.listeners.entrySet())) {
            Listener listener = entry.getValue();
            if (listener.node == node && listener.type.equals(type)
                    && (phase == DOMEventPhase.AtTarget
                        || listener.capture == (phase == DOMEventPhase.CapturingPhase))) {
                b.render.send(new OnHandleDOMEventMessage(generate(), type, state.id(node),
                        entry.getKey(), phase.getValue(), state.id(target), type(target),
                        bubbles, CANCELABLE.contains(type)));
            }
        }
        if (phase != DOMEventPhase.CapturingPhase && node instanceof Element) {
            Scripts.runAttribute(b, (Element) node, type);
        }
    }

    public void handle(Browser b, Message message) throws Exception {
        State s = state(b);
        int uid = message.getUID();
        Message reply = null;
        boolean changed = false;
        switch (message.getType()) {
            case GetDocument:
                GetDocumentMessage document = (GetDocumentMessage) message;
                Document frame = Frames.document(s, document.getFrameId());
                reply = new GetDocumentMessage(uid, document.getFrameId(),
                        frame == null ? 0 : s.id(frame));
                break;
            case GetDocumentElement:
                GetDocumentElementMessage root = (GetDocumentElementMessage) message;
                Element html = s.element(root.getDocumentPtr());
                html = html instanceof Document ? html.firstElementChild() : null;
                reply = new GetDocumentElementMessage(uid, root.getDocumentPtr(),
                        html == null ? 0 : s.id(html));
                break;
            case GetElementById:
                GetElementByIdMessage byId = (GetElementByIdMessage) message;
                Element scope = s.element(byId.getDocumentPtr());
                Element found = scope == null ? null : scope.getElementById(byId.getElementId());
                reply = new GetElementByIdMessage(uid, byId.getDocumentPtr(), byId.getElementId(),
                        found == null ? 0 : s.id(found));
                break;
            case GetElements:
                GetElementsMessage elements = (GetElementsMessage) message;
                reply = new GetElementsMessage(uid, elements.getFlag(), elements.getNodePtr(),
                        elements.getQuery(), s.refs(elements(s.element(elements.getNodePtr()),
                                elements.getFlag(), elements.getQuery())));
                break;
            case QuerySelector:
                QuerySelectorMessage first = (QuerySelectorMessage) message;
                List<Element> matches = select(s.element(first.getNodePtr()), first.getSelectors());
                reply = new QuerySelectorMessage(uid, first.getNodePtr(), first.getSelectors(),
                        matches.isEmpty() ? 0 : s.id(matches.get(0)));
                break;
            case QuerySelectorAll:
                QuerySelectorAllMessage all = (QuerySelectorAllMessage) message;
                reply = new QuerySelectorAllMessage(uid, all.getNodePtr(), all.getSelectors(),
                        s.refs(select(s.element(all.getNodePtr()), all.getSelectors())));
                break;
            case GetNodeData:
                GetNodeDataMessage data = (GetNodeDataMessage) message;
                reply = new GetNodeDataMessage(uid, data.getFlag(), data.getNodePtr(),
                        nodeData(s, s.node(data.getNodePtr()), data.getFlag()));
                break;
            case ElementGetSet:
                reply = elementGetSet(s, (ElementGetSetMessage) message);
                changed = ((ElementGetSetMessage) message).getFlag()
                        == ElementGetSetMessage.Flag.SetInnerHTML;
                break;
            case SetNodeValue:
                SetNodeValueMessage value = (SetNodeValueMessage) message;
                setValue(s.node(value.getNodePtr()), value.getNodeValue());
                changed = true;
                break;
            case CreateElement:
                CreateElementMessage create = (CreateElementMessage) message;
                Element owner = s.element(create.getDocumentPtr());
                reply = new CreateElementMessage(uid, create.getDocumentPtr(), create.getTagName(),
                        owner instanceof Document
                        ? s.id(((Document) owner).createElement(create.getTagName())) : 0);
                break;
            case CreateTextNode:
                CreateTextNodeMessage text = (CreateTextNodeMessage) message;
                reply = new CreateTextNodeMessage(uid, text.getDocumentPtr(), text.getText(),
                        s.element(text.getDocumentPtr()) instanceof Document
                        ? s.id(new TextNode(text.getText() == null ? "" : text.getText())) : 0);
                break;
            case AppendChildNode:
                AppendChildNodeMessage append = (AppendChildNodeMessage) message;
                Element parent = s.element(append.getParentPtr());
                Node child = s.node(append.getChildPtr());
                changed = canHold(parent, child);
                if (changed) {
                    parent.appendChild(child);
                }
                reply = new AppendChildNodeMessage(uid, append.getParentPtr(),
                        append.getChildPtr(), changed);
                break;
            case InsertChildNode:
                InsertChildNodeMessage insert = (InsertChildNodeMessage) message;
                parent = s.element(insert.getParentPtr());
                child = s.node(insert.getNodePtr());
                Node before = s.node(insert.getBeforeNodePtr());
                // A missing before node makes the insert fail here, while DOM insertBefore with a
                // null reference node appends the child at the end.
                changed = canHold(parent, child) && before != null && before.parent() == parent;
                if (changed) {
                    before.before(child);
                }
                reply = new InsertChildNodeMessage(uid, insert.getParentPtr(), insert.getNodePtr(),
                        insert.getBeforeNodePtr(), changed);
                break;
            case ReplaceChildNode:
                // The library sends the new child as the child and the old one as the ref node.
                ReplaceChildNodeMessage replace = (ReplaceChildNodeMessage) message;
                parent = s.element(replace.getNodePtr());
                child = s.node(replace.getChildNodePtr());
                Node old = s.node(replace.getRefNodePtr());
                changed = canHold(parent, child) && old != null && old.parent() == parent;
                if (changed) {
                    old.replaceWith(child);
                }
                reply = new ReplaceChildNodeMessage(uid, replace.getNodePtr(),
                        replace.getChildNodePtr(), replace.getRefNodePtr(), changed);
                break;
            case RemoveChildNode:
                RemoveChildNodeMessage remove = (RemoveChildNodeMessage) message;
                child = s.node(remove.getChildNodePtr());
                changed = child != null && child.parent() != null
                        && child.parent() == s.node(remove.getNodePtr());
                if (changed) {
                    child.remove();
                }
                reply = new RemoveChildNodeMessage(uid, remove.getNodePtr(),
                        remove.getChildNodePtr(), changed);
                break;
            case AddRemoveDOMEvents:
                AddRemoveDOMEventsListenerMessage events =
                        (AddRemoveDOMEventsListenerMessage) message;
                long listener = events.getListenerPtr();
                Node target = s.node(events.getNodePtr());
                if (events.getFlag() == AddRemoveDOMEventsListenerMessage.Flag.Remove) {
                    s.listeners.remove(listener);
                } else if (target != null) {
                    listener = newId();
                    s.listeners.put(listener, new Listener(target, events.getEventType(),
                            events.isUseCapture()));
                }
                reply = new AddRemoveDOMEventsListenerMessage(uid, events.getFlag(),
                        events.getNodePtr(), listener, events.getEventType(),
                        events.isUseCapture());
                break;
            case SimulateClick:
                Node clicked = s.node(((SimulateClickMessage) message).getNodePtr());
                if (clicked != null) {
                    Input.click(b, clicked);
                }
                break;
            case GetNodeAtPoint:
                reply = nodeAtPoint(b, s, (GetNodeAtPointMessage) message);
                break;
            default:
                break;
        }
        if (reply != null) {
            b.render.send(reply);
        }
        if (changed) {
            Painter.paint(b);
        }
    }

    /** The descendants of the root with the tag name ("*" for all), name or all the classes. */
    private static List<Element> elements(Element root, GetElementsMessage.Flag flag,
                                          String query) {
        List<Element> found = new ArrayList<Element>();
        if (root == null) {
            return found;
        }
        for (Element element : root.getAllElements()) {
            boolean match;
            if (flag == GetElementsMessage.Flag.GetElementsByTagName) {
                match = "*".equals(query) || element.normalName().equalsIgnoreCase(query);
            } else if (flag == GetElementsMessage.Flag.GetElementsByName) {
                match = query.equals(element.attr("name"));
            } else {
                match = !query.trim().isEmpty();
                for (String name : query.trim().split("\\s+")) {
                    match &= element.hasClass(name);
                }
            }
            if (match && element != root) {
                found.add(element);
            }
        }
        return found;
    }

    /** The descendants of the root matching the CSS selectors; none if they do not parse. */
    private static List<Element> select(Element root, String selectors) {
        List<Element> found = new ArrayList<Element>();
        try {
            if (root != null) {
                found.addAll(root.select(selectors));
                found.remove(root);
            }
        } catch (Selector.SelectorParseException e) {
            // Unparsable selectors give no match and only a log line here, while DOM querySelector
            // and querySelectorAll throw a SyntaxError.
            Engine.log("Bad selectors: " + e.getMessage());
        }
        return found;
    }

    private static String nodeData(State s, Node node, GetNodeDataMessage.Flag flag) {
        if (node == null) {
            return "";
        }
        switch (flag) {
            case GetNodeName:
                return node instanceof Document ? "#document"
                       : node instanceof Element
                         ? ((Element) node).tagName().toUpperCase(Locale.ENGLISH)
                       : node instanceof DocumentType ? ((DocumentType) node).name()
                       : node instanceof CDataNode ? "#cdata-section"
                       : node instanceof DataNode ? "#text" : node.nodeName();
            case GetNodeValue:
                return node instanceof TextNode ? ((TextNode) node).getWholeText()
                       : node instanceof DataNode ? ((DataNode) node).getWholeData()
                       : node instanceof Comment ? ((Comment) node).getData() : "";
            case GetParent:
                return s.ref(node.parent());
            default:
                return s.refs(node.childNodes());
        }
    }

    private static void setValue(Node node, String value) {
        if (node instanceof TextNode) {
            ((TextNode) node).text(value);
        } else if (node instanceof DataNode) {
            ((DataNode) node).setWholeData(value);
        } else if (node instanceof Comment) {
            ((Comment) node).setData(value);
        }
    }

    /** Whether the child may go into the parent: no document, and not the parent or above it. */
    private static boolean canHold(Element parent, Node child) {
        // A child that cannot go into the parent only yields false here, while the DOM methods
        // throw a HierarchyRequestError.
        if (parent == null || child == null || child instanceof Document) {
            return false;
        }
        for (Node node = parent; node != null; node = node.parent()) {
            if (node == child) {
                return false;
            }
        }
        return true;
    }

    private static ElementGetSetMessage elementGetSet(State s, ElementGetSetMessage message) {
        Element element = s.element(message.getNodePtr());
        String name = message.getName();
        String value = null;
        boolean success = element != null;
        if (success) {
            switch (message.getFlag()) {
                case GetAttr:
                    value = element.hasAttr(name) ? element.attr(name) : null;
                    break;
                case SetAttr:
                    element.attr(name, message.getValue());
                    break;
                case RemoveAttr:
                    element.removeAttr(name);
                    break;
                case HasAttr:
                    success = element.hasAttr(name);
                    break;
                case GetAttributes:
                    StringBuilder attributes = new StringBuilder();
                    for (org.jsoup.nodes.Attribute attribute : element.attributes()) {
                        attributes.append(attributes.length() == 0 ? "" : "|")
                                .append(attribute.getKey()).append(':')
                                .append(attribute.getValue());
                    }
                    value = attributes.toString();
                    break;
                case GetInnerHTML:
                    Document.OutputSettings settings = element.ownerDocument() == null
                            ? new Document.OutputSettings()
                            : element.ownerDocument().outputSettings();
                    boolean pretty = settings.prettyPrint();
                    settings.prettyPrint(false);
                    value = element.html();
                    settings.prettyPrint(pretty);
                    break;
                default:
                    element.html(message.getValue());
                    break;
            }
        }
        return new ElementGetSetMessage(message.getUID(), message.getFlag(),
                message.getNodePtr(), name, message.getValue(), value, success);
    }

    /**
     * The element painted at the point (the body where only it is), the point within its box and
     * the link around it.
     */
    private static GetNodeAtPointMessage nodeAtPoint(Browser b, State s,
                                                     GetNodeAtPointMessage message) {
        int x = message.getX();
        int y = message.getY();
        Painter.Box box = Painter.boxAt(b, x, y);
        Element node = box != null ? box.node
                       : s.document != null && x >= 0 && y >= 0 && x < b.width && y < b.height
                         ? s.document.body() : null;
        Element link = node == null ? null : node.closest("a[href]");
        boolean image = node != null && "img".equals(node.normalName());
        return new GetNodeAtPointMessage(message.getUID(), x, y, s.ref(node),
                link == null ? 0 : s.id(link), box == null ? x : x - box.bounds.x,
                box == null ? y : y - box.bounds.y,
                image ? Loader.canonical(node.absUrl("src")) : "",
                link == null ? "" : Loader.canonical(link.absUrl("href")));
    }
}
