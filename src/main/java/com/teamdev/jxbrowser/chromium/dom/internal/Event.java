/*
 * Holds one DOM event's details as immutable values for listeners: its type and phase, the target
 * and current target, and whether it bubbles and can be cancelled. Every field is set once in the
 * constructor and only read through getters. DOMFactory.createEvent builds it from an event
 * message.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.events.DOMEvent;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventPhase;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventTarget;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventType;

public final class Event implements DOMEvent {
    private final DOMEventType type;
    private final DOMEventPhase phase;
    private final DOMEventTarget target;
    private final DOMEventTarget currentTarget;
    private final boolean bubbles;
    private final boolean cancelable;

    /**
     * Parameter order matters: target comes before currentTarget, and DOMFactory.createEvent
     * passes the node it builds from the message first.
     */
    public Event(DOMEventType type,
                  DOMEventPhase phase,
                  DOMEventTarget target,
                  DOMEventTarget currentTarget,
                  boolean bubbles,
                  boolean cancelable) {
        this.type = type;
        this.phase = phase;
        this.target = target;
        this.currentTarget = currentTarget;
        this.bubbles = bubbles;
        this.cancelable = cancelable;
    }

    public final DOMEventType getType() {
        return type;
    }

    public final DOMEventTarget getTarget() {
        return target;
    }

    public final DOMEventTarget getCurrentTarget() {
        return currentTarget;
    }

    public final DOMEventPhase getEventPhase() {
        return phase;
    }

    public final boolean isBubbles() {
        return bubbles;
    }

    public final boolean isCancelable() {
        return cancelable;
    }
}
