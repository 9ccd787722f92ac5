package com.teamdev.jxbrowser.chromium.dom.events;

/**
 * A DOM event delivered to a {@link DOMEventListener}.
 */
public interface DOMEvent {
    DOMEventType getType();

    DOMEventTarget getTarget();

    DOMEventTarget getCurrentTarget();

    DOMEventPhase getEventPhase();

    boolean isBubbles();

    boolean isCancelable();
}
