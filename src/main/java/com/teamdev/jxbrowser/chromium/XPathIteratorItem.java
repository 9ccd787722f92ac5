package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMNode;

/**
 * One step of an {@link XPathIterator}.
 */
public interface XPathIteratorItem {
    /**
     * @return the next node, or null at the end
     */
    DOMNode getNode();

    boolean isError();

    String getErrorMessage();
}
