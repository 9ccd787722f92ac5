package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells that a download has progressed.
 */
public class OnDownloadUpdatedMessage extends CommonMessage {
    public OnDownloadUpdatedMessage(int uid) {
        super(uid);
    }
}
