/*
 * Adds attribute access and inner HTML reading and writing to a DOM node; Element implements each
 * call as one posted request.
 */
package com.teamdev.jxbrowser.chromium.dom;

import java.util.Map;

public interface DOMElement extends DOMNode {
    String getAttribute(String name);

    boolean setAttribute(String name, String value);

    void removeAttribute(String name);

    boolean hasAttribute(String name);

    Map<String, String> getAttributes();

    String getInnerHTML();

    boolean setInnerHTML(String html);
}
