package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells that the page asked to close its window.
 */
public class OnWindowCloseMessage extends CommonMessage {
    /**
     * No fields of its own; only the uid is carried.
     */
    public OnWindowCloseMessage(int uid) {
        super(uid);
    }
}
