/*
 * Declares the document-level DOM queries, node creation and XPath evaluation; Document implements
 * it by posting one request per call.
 */
package com.teamdev.jxbrowser.chromium.dom;

import com.teamdev.jxbrowser.chromium.XPathResult;
import com.teamdev.jxbrowser.chromium.XPathResultType;

import java.util.List;

public interface DOMDocument {
    DOMElement getDocumentElement();

    List<DOMNode> getElementsByTagName(String tagName);

    DOMElement getElementById(String elementId);

    List<DOMNode> getElementsByName(String name);

    List<DOMNode> getElementsByClassName(String className);

    DOMElement createElement(String tagName);

    /**
     * In Document, this variant sends no text, while createTextNode(String) rejects null or empty
     * text.
     */
    DOMNode createTextNode();

    DOMNode createTextNode(String text);

    /**
     * Document evaluates this form against the document element, using the ANY_TYPE result type.
     */
    XPathResult evaluate(String expression);

    XPathResult evaluate(String expression, DOMNode contextNode, XPathResultType type);
}
