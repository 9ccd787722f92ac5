/*
 * Carries one int offset, written as a signed four-byte int, so negative values travel unchanged.
 * Decoding goes through the public (int uid) constructor, after which reflection sets the field.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Moves through the history by the given offset.
 */
public class GoToOffsetMessage extends DataMessage {
    @MessageField
    private int offset;

    public GoToOffsetMessage(int uid) {
        super(uid);
    }

    public GoToOffsetMessage(int uid, int offset) {
        super(uid);
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        return "GoToOffsetMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", offset=" + offset +
               '}';
    }
}
