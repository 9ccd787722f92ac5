package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells that the render view was created.
 */
public class OnRenderViewCreatedMessage extends CommonMessage {
    /**
     * No fields of its own; only the uid is carried.
     */
    public OnRenderViewCreatedMessage(int uid) {
        super(uid);
    }
}
