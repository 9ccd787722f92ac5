package com.teamdev.jxbrowser.chromium;

/**
 * Walks the nodes of an iterator-type {@link XPathResult}.
 */
public interface XPathIterator {
    /**
     * Keep calling until an item's node is null or the item reports an error.
     */
    XPathIteratorItem getNextItem();
}
