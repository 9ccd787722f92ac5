package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells the engine that the widget lost focus.
 */
public class UnfocusMessage extends CommonMessage {
    /**
     * Carries nothing beyond the uid handed to CommonMessage.
     */
    public UnfocusMessage(int uid) {
        super(uid);
    }
}
