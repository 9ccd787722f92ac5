package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the browser to stop loading.
 */
public class StopMessage extends CommonMessage {
    /**
     * Carries nothing beyond the uid handed to CommonMessage.
     */
    public StopMessage(int uid) {
        super(uid);
    }
}
