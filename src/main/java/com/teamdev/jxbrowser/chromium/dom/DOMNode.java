/*
 * Declares what any DOM node offers: its name, value and type, parent and child navigation,
 * searches and selector queries below it, a click() call, and child insertion, replacement and
 * removal. It also allows listening for DOM events through DOMEventTarget.
 */
package com.teamdev.jxbrowser.chromium.dom;

import com.teamdev.jxbrowser.chromium.dom.events.DOMEventTarget;

import java.util.List;

public interface DOMNode extends DOMEventTarget {
    String getNodeName();

    String getNodeValue();

    void setNodeValue(String value);

    DOMNodeType getNodeType();

    DOMNode getParent();

    List<DOMNode> getChildren();

    List<DOMNode> getElementsByTagName(String tagName);

    List<DOMNode> getElementsByName(String name);

    List<DOMNode> getElementsByClassName(String className);

    void click();

    boolean insertChild(DOMNode child, DOMNode refChild);

    boolean replaceChild(DOMNode newChild, DOMNode oldChild);

    boolean removeChild(DOMNode child);

    boolean appendChild(DOMNode child);

    DOMNode querySelector(String selector);

    List<DOMNode> querySelectorAll(String selector);
}
