package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the browser to go forward in its history.
 */
public class GoForwardMessage extends CommonMessage {
    /**
     * This public constructor taking only the uid is what Message.read needs.
     */
    public GoForwardMessage(int uid) {
        super(uid);
    }
}
