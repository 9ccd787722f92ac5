package com.teamdev.jxbrowser.chromium.dom.events;

import java.util.List;

/**
 * A DOM object that DOM event listeners can be added to.
 */
public interface DOMEventTarget {
    void addEventListener(DOMEventType eventType, DOMEventListener listener, boolean useCapture);

    /**
     * The listener is matched by the same type, listener and useCapture it was added with.
     */
    void removeEventListener(DOMEventType eventType, DOMEventListener listener, boolean useCapture);

    /**
     * @return a copy of the listeners added for the type
     */
    List<DOMEventListener> getEventListeners(DOMEventType eventType);
}
