package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Answers OnFormRepostWarningShowMessage: repost the form and reload.
 */
public class ContinuePendingReloadMessage extends CommonMessage {
    /**
     * Carries no fields; the message type alone selects reposting.
     */
    public ContinuePendingReloadMessage(int uid) {
        super(uid);
    }
}
