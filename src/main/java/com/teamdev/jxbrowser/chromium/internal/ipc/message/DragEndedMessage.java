package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells the engine that a drag has ended.
 */
public class DragEndedMessage extends CommonMessage {
    /**
     * Carries no fields; the message type alone reports the end.
     */
    public DragEndedMessage(int uid) {
        super(uid);
    }
}
