package com.teamdev.jxbrowser.chromium.dom.events;

/**
 * Receives the DOM events of the type it was added for; called on the channel thread.
 */
public interface DOMEventListener {
    void handleEvent(DOMEvent event);
}
