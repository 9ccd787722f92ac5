/*
 * Pairs a long frame id with a boolean result. There is no request-only constructor, so a sender
 * must pass some result value through the three-argument constructor.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks whether a frame with the given id exists.
 */
public class IsFrameExistsMessage extends DataMessage {
    @MessageField
    private long frameId;
    @MessageField
    private boolean result;

    public IsFrameExistsMessage(int uid) {
        super(uid);
    }

    /**
     * The (int uid) constructor is still the one used for decoding; this one serves only for
     * building messages locally.
     */
    public IsFrameExistsMessage(int uid, long frameId, boolean result) {
        super(uid);
        this.frameId = frameId;
        this.result = result;
    }

    public long getFrameId() {
        return frameId;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "IsFrameExistsMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", frameId=" + frameId +
               ", result=" + result +
               '}';
    }
}
