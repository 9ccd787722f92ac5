package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Answers OnFormRepostWarningShowMessage: cancel the reload.
 */
public class CancelPendingReloadMessage extends CommonMessage {
    /**
     * Carries no fields; the message type alone selects cancelling.
     */
    public CancelPendingReloadMessage(int uid) {
        super(uid);
    }
}
