package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the engine to close a popup widget.
 */
public class DisposePopupMessage extends CommonMessage {
    /**
     * Carries no fields; the message type alone asks for closing.
     */
    public DisposePopupMessage(int uid) {
        super(uid);
    }
}
