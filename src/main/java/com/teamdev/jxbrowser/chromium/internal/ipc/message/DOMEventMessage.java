package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * A DOM event delivered to a listener. Its only wire type is {@link OnHandleDOMEventMessage};
 * this part holds what routes the event to its listener.
 */
public abstract class DOMEventMessage extends DataMessage {
    /**
     * eventType, targetPtr and listenerPtr together route the event. None of them is checked here
     * for null or 0.
     */
    @MessageField
    private String eventType;
    @MessageField
    private long targetPtr;
    @MessageField
    private long listenerPtr;

    /**
     * Protected, so only subclasses such as OnHandleDOMEventMessage build it. There is no toString
     * override at this level.
     */
    protected DOMEventMessage(int uid) {
        super(uid);
    }

    protected DOMEventMessage(int uid, String eventType, long targetPtr, long listenerPtr) {
        super(uid);
        this.eventType = eventType;
        this.targetPtr = targetPtr;
        this.listenerPtr = listenerPtr;
    }

    public String getEventType() {
        return eventType;
    }

    public long getTargetPtr() {
        return targetPtr;
    }

    public long getListenerPtr() {
        return listenerPtr;
    }
}
