package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the browser to go back in its history.
 */
public class GoBackMessage extends CommonMessage {
    /**
     * This public constructor taking only the uid is what Message.read needs.
     */
    public GoBackMessage(int uid) {
        super(uid);
    }
}
