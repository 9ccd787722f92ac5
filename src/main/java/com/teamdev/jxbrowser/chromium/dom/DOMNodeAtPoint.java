package com.teamdev.jxbrowser.chromium.dom;

import java.awt.Point;

/**
 * What lies at a point of the page: the node, the link element around it and the image and
 * link URLs.
 */
public interface DOMNodeAtPoint {
    DOMNode getNode();

    /**
     * @return the point relative to the node
     */
    Point getLocalPoint();

    /**
     * @return the link element that contains the node, or null
     */
    DOMElement getURLElement();

    String getAbsoluteImageURL();

    String getAbsoluteLinkURL();
}
