/*
 * Extends DOMEventMessage with five more @MessageField values: the event phase, the current
 * target's pointer and type, and the bubbles and cancelable flags. The full constructor passes the
 * event type, target pointer and listener pointer to the parent constructor and stores the other
 * five here. toString reads the inherited values through getEventType, getTargetPtr and
 * getListenerPtr.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * A DOM event fired on a node with a registered listener; adds the event's details to
 * {@link DOMEventMessage}.
 */
public class OnHandleDOMEventMessage extends DOMEventMessage {
    @MessageField
    private int eventPhase;
    /**
     * Pointer values are kept as raw longs; this class only stores and returns them.
     */
    @MessageField
    private long currentTargetPtr;
    @MessageField
    private long currentTargetType;
    @MessageField
    private boolean bubbles;
    @MessageField
    private boolean cancelable;

    /**
     * The five fields declared here stay at Java defaults: 0 for numbers and false for flags.
     */
    public OnHandleDOMEventMessage(int uid) {
        super(uid);
    }

    public OnHandleDOMEventMessage(int uid, String eventType, long targetPtr, long listenerPtr,
                                   int eventPhase, long currentTargetPtr, long currentTargetType,
                                   boolean bubbles, boolean cancelable) {
        super(uid, eventType, targetPtr, listenerPtr);
        this.eventPhase = eventPhase;
        this.currentTargetPtr = currentTargetPtr;
        this.currentTargetType = currentTargetType;
        this.bubbles = bubbles;
        this.cancelable = cancelable;
    }

    public int getEventPhase() {
        return eventPhase;
    }

    public long getCurrentTargetPtr() {
        return currentTargetPtr;
    }

    public long getCurrentTargetType() {
        return currentTargetType;
    }

    public boolean isBubbles() {
        return bubbles;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public String toString() {
        return "OnHandleDOMEventMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", eventType='" + getEventType() + '\'' +
               ", targetPtr=" + getTargetPtr() +
               ", listenerPtr=" + getListenerPtr() +
               ", eventPhase=" + eventPhase +
               ", currentTargetPtr=" + currentTargetPtr +
               ", currentTargetType=" + currentTargetType +
               ", bubbles=" + bubbles +
               ", cancelable=" + cancelable +
               '}';
    }
}
