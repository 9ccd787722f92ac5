package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the engine process to shut down.
 */
public class ShutdownMessage extends CommonMessage {
    /**
     * Carries nothing beyond the uid handed to CommonMessage.
     */
    public ShutdownMessage(int uid) {
        super(uid);
    }
}
