package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells the engine that the widget gained focus.
 */
public class FocusMessage extends CommonMessage {
    /**
     * Has no fields of its own. The uid is all this message carries.
     */
    public FocusMessage(int uid) {
        super(uid);
    }
}
