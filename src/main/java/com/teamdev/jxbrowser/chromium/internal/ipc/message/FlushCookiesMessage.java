package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the engine to save its cookies; the reply carries nothing.
 */
public class FlushCookiesMessage extends CommonMessage {
    /**
     * Has no fields of its own. The uid is all this request carries.
     */
    public FlushCookiesMessage(int uid) {
        super(uid);
    }
}
