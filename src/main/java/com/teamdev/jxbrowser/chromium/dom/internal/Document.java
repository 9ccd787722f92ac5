/*
 * Serves document-level DOM calls by posting one request message per call and building the result
 * from the message that post returns. Single lookups read one pointer, where 0 gives null. List
 * lookups hand a pointer string to DOMFactory.createNodes. Arguments are checked before anything
 * is posted, and invalid ones throw IllegalArgumentException. XPath evaluation wraps the reply's
 * result id and error message in an XPathResult that shares this node's channel and factory.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.XPathResult;
import com.teamdev.jxbrowser.chromium.XPathResultType;
import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateElementMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateTextNodeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.EvaluateXPathMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetDocumentElementMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetElementByIdMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetElementsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

import java.util.List;

public class Document extends NodePtr implements DOMDocument {
    public Document(long nodePtr, DOMFactory factory, DOMContext context) {
        super(nodePtr, factory, context);
    }

    /**
     * Returns the root element of this document, or null when the reply carries pointer 0.
     */
    public synchronized DOMElement getDocumentElement() {
        GetDocumentElementMessage message = post(new GetDocumentElementMessage(
                MessageUIDGenerator.generate(), getPtr(), 0L));
        long elementPtr = message.getElementPtr();
        if (elementPtr != 0L) {
            return getFactory().createElement(elementPtr);
        } else {
            return null;
        }
    }

    public synchronized List<DOMNode> getElementsByTagName(String tagName) {
        return getElementsByFlag(GetElementsMessage.Flag.GetElementsByTagName, tagName);
    }

    /**
     * Shared by the three list lookups: the flag selects the search, and createNodes splits the
     * reply's pointer string. Any entry without exactly two comma-separated parts becomes null in
     * the list.
     */
    private List<DOMNode> getElementsByFlag(GetElementsMessage.Flag flag, String search) {
        GetElementsMessage message = post(new GetElementsMessage(
                MessageUIDGenerator.generate(), flag, getPtr(), search, ""));
        String elementsString = message.getElementPointers();
        return getFactory().createNodes(elementsString);
    }

    public synchronized List<DOMNode> getElementsByName(String name) {
        return getElementsByFlag(GetElementsMessage.Flag.GetElementsByName, name);
    }

    public synchronized List<DOMNode> getElementsByClassName(String className) {
        return getElementsByFlag(GetElementsMessage.Flag.GetElementsByClassName, className);
    }

    /**
     * Null or empty tag names are rejected before posting; a reply pointer of 0 gives null.
     */
    public synchronized DOMElement createElement(String tagName) {
        if (tagName == null || tagName.isEmpty()) {
            throw new IllegalArgumentException("The tagName parameter cannot be null or empty.");
        }
        CreateElementMessage message = post(new CreateElementMessage(
                MessageUIDGenerator.generate(), getPtr(), tagName, 0L));
        long elementPtr = message.getElementPtr();
        if (elementPtr != 0L) {
            return getFactory().createElement(elementPtr);
        } else {
            return null;
        }
    }

    /**
     * Sends null as the text, which createTextNode(String) would reject, so this call requests a
     * text node without text.
     */
    public synchronized DOMNode createTextNode() {
        return newTextNode(null);
    }

    public synchronized DOMNode createTextNode(String text) {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException("The text parameter cannot be null or empty.");
        }
        return newTextNode(text);
    }

    /**
     * Uses the document element as context and ANY_TYPE. Throws IllegalStateException when there
     * is no document element, because the second overload rejects a null context.
     */
    public XPathResult evaluate(String expression) {
        DOMElement documentElement = getDocumentElement();
        if (documentElement == null) {
            throw new IllegalStateException("The document element is not available.");
        }
        return evaluate(expression, documentElement, XPathResultType.ANY_TYPE);
    }

    public XPathResult evaluate(String expression, DOMNode contextNode, XPathResultType type) {
        if (expression == null || expression.isEmpty()) {
            throw new IllegalArgumentException("The expression parameter cannot be null or empty.");
        }
        if (contextNode == null) {
            throw new IllegalArgumentException("The contextNode parameter cannot be null.");
        }
        if (type == null) {
            throw new IllegalArgumentException("The type parameter cannot be null.");
        }

        // The cast requires contextNode to be a NodePtr, as this Document is; any other DOMNode
        // implementation throws ClassCastException here.
        long nodePtr = ((NodePtr) contextNode).getPtr();
        EvaluateXPathMessage message = post(new EvaluateXPathMessage(MessageUIDGenerator.generate(),
                expression, nodePtr, 0L, type.getValue()));

        // Expression errors are not thrown here: the reply's error message is handed to
        // XPathResult along with the result id.
        return new XPathResult(getChannel(), getFactory(), message.getResultId(),
                message.getErrorMsg());
    }

    /**
     * The text is passed as given, null included. A reply pointer of 0 gives null; otherwise the
     * result is a node of type TextNode.
     */
    private DOMNode newTextNode(String text) {
        CreateTextNodeMessage message = post(new CreateTextNodeMessage(
                MessageUIDGenerator.generate(), getPtr(), text, 0L));
        long elementPtr = message.getElementPtr();
        if (elementPtr != 0L) {
            return getFactory().createNode(elementPtr, DOMNodeType.TextNode);
        } else {
            return null;
        }
    }

    /**
     * The id is checked only for null or empty before posting; a reply pointer of 0 gives null.
     */
    public synchronized DOMElement getElementById(String elementId) {
        if (elementId == null || elementId.isEmpty()) {
            throw new IllegalArgumentException("The elementId parameter cannot be null or empty.");
        }

        GetElementByIdMessage message = post(new GetElementByIdMessage(
                MessageUIDGenerator.generate(), getPtr(), elementId, 0L));
        long elementPtr = message.getElementPtr();
        if (elementPtr != 0L) {
            return getFactory().createElement(elementPtr);
        }
        return null;
    }
}
