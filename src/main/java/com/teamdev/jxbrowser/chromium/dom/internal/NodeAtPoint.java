/*
 * Holds the result of a hit test at one point: the node found, the element carrying a URL, the
 * point in local coordinates, and the absolute image and link URLs. All of these are fixed at
 * construction and returned as stored.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;

import java.awt.Point;

/**
 * This class implements a structure to represent a DOM node at the specified coordinate.
 */
public final class NodeAtPoint implements DOMNodeAtPoint {
  private final DOMNode node;
  private final DOMElement urlElement;
  private final Point localPoint;
  private final String absoluteImageURL;
  private final String absoluteLinkURL;

  /**
   * Nothing is checked or copied, so null arguments come back as null and the returned Point is
   * the same mutable instance that was passed in.
   */
  public NodeAtPoint(DOMNode node, DOMElement urlElement, Point localPoint, String absoluteImageURL, String absoluteLinkURL) {
    this.node = node;
    this.urlElement = urlElement;
    this.localPoint = localPoint;
    this.absoluteImageURL = absoluteImageURL;
    this.absoluteLinkURL = absoluteLinkURL;
  }

  public final DOMNode getNode() {
    return node;
  }

  public final Point getLocalPoint() {
    return localPoint;
  }

  public final DOMElement getURLElement() {
    return urlElement;
  }

  public final String getAbsoluteImageURL() {
    return absoluteImageURL;
  }

  public final String getAbsoluteLinkURL() {
    return absoluteLinkURL;
  }

  @Override
  public final String toString() {
    // The URL element is printed under the label element.
    return "NodeAtPoint{" +
            "node=" + node +
            ", element=" + urlElement +
            ", localPoint=" + localPoint +
            ", absoluteImageURL='" + absoluteImageURL + '\'' +
            ", absoluteLinkURL='" + absoluteLinkURL + '\'' +
            '}';
  }

}
