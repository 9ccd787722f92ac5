package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells that the render view was destroyed.
 */
public class OnRenderViewDestroyedMessage extends CommonMessage {
    /**
     * No fields of its own; the uid is all it holds.
     */
    public OnRenderViewDestroyedMessage(int uid) {
        super(uid);
    }
}
