/*
 * Turns the node pointers and type codes found in replies into Java DOM objects: Element for
 * element nodes, Node for all other types, plus Event and NodeAtPoint wrappers. A single node is
 * encoded as "ptr,type" and a list as such pairs separated by semicolons. Every method is
 * synchronized on the factory, and each created node keeps this factory and the shared DOMContext.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeType;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEvent;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventPhase;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetNodeAtPointMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHandleDOMEventMessage;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class DOMFactory {
    private final DOMContext context;

    public DOMFactory(DOMContext context) {
        this.context = context;
    }

    public final synchronized DOMNode createNode(String nodeString) {
        StringTokenizer tokenizer = new StringTokenizer(nodeString, ",");
        // Any other token count, such as an empty string or "12" alone, yields null rather than an
        // exception; non-numeric tokens still throw NumberFormatException.
        if (tokenizer.countTokens() != 2) {
            return null;
        }
        String nodePtr = tokenizer.nextToken();
        String nodeType = tokenizer.nextToken();
        DOMNodeType domNodeType = DOMNodeType.valueOf(Long.valueOf(nodeType));
        return createNode(Long.valueOf(nodePtr), domNodeType);
    }

    public final synchronized List<DOMNode> createNodes(String nodesString) {
        List<DOMNode> nodes = new ArrayList<>();
        // "12,1;40,3" yields two nodes. A malformed entry adds a null element, and an empty string
        // gives an empty list.
        StringTokenizer nodesTokenizer = new StringTokenizer(nodesString, ";");
        while (nodesTokenizer.hasMoreTokens()) {
            nodes.add(createNode(nodesTokenizer.nextToken()));
        }
        return nodes;
    }

    public final synchronized DOMNode createNode(long ptr, DOMNodeType type) {
        // Only the element path checks for a zero pointer, through createElement; other types are
        // wrapped whatever the pointer is.
        if (type == DOMNodeType.ElementNode) {
            return createElement(ptr);
        } else {
            return new Node(ptr, this, context, type);
        }
    }

    public final synchronized DOMElement createElement(long ptr) {
        if (ptr == 0) {
            return null;
        } else {
            return new Element(ptr, this, context);
        }
    }

    public final synchronized DOMEvent createEvent(EventTarget target,
                                                   OnHandleDOMEventMessage message) {
        // The event type arrives as a string, and the phase and target type arrive as codes; each
        // is converted by its enum's lookup.
        DOMEventType domEventType = DOMEventType.valueFromString(message.getEventType());
        DOMEventPhase domEventPhase = DOMEventPhase.valueOf(message.getEventPhase());
        DOMNode targetNode = createNode(message.getCurrentTargetPtr(),
                DOMNodeType.valueOf(message.getCurrentTargetType()));
        boolean bubbles = message.isBubbles();
        boolean cancelable = message.isCancelable();
        // The message routes by the listener's node (the current target) and names the target.
        return new Event(domEventType, domEventPhase, targetNode, target, bubbles, cancelable);
    }

    public final synchronized DOMNodeAtPoint createNodeAtPoint(GetNodeAtPointMessage message) {
        String nodePtr = message.getNodePtr();
        long urlPtr = message.getURLElementPtr();
        int x = message.getLocalX();
        int y = message.getLocalY();
        String imageURL = message.getAbsoluteImageURL();
        String linkURL = message.getAbsoluteLinkURL();

        // The node comes from a "ptr,type" string, so it may be null. The link element comes from
        // a bare pointer and is null when that pointer is zero.
        DOMNode domNode = createNode(nodePtr);
        DOMElement urlNode = createElement(urlPtr);

        Point position = new Point(x, y);
        return new NodeAtPoint(domNode, urlNode, position, imageURL, linkURL);
    }
}
