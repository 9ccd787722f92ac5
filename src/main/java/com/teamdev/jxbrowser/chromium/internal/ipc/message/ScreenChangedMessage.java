package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Represents message to notify that the screen has changed.
 */
public class ScreenChangedMessage extends DataMessage {
    @MessageField
    private long screenId;

    public ScreenChangedMessage(int uid) {
        super(uid);
    }

    /**
     * screenId is stored as given with no check. The uid-only constructor leaves it 0.
     */
    public ScreenChangedMessage(int uid, long screenId) {
        super(uid);
        this.screenId = screenId;
    }

    @Override
    public String toString() {
        return "ScreenChangedMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", screenId=" + screenId +
               '}';
    }
}
