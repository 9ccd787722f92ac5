package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells that a download is about to start.
 */
public class OnBeforeDownloadMessage extends CommonMessage {
    public OnBeforeDownloadMessage(int uid) {
        super(uid);
    }
}
