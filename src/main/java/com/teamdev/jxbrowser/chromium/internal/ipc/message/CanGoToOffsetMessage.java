/*
 * Pairs a history offset with a boolean answer. getOffset() returns the offset unchanged, and
 * canGoToOffset() returns result. The uid-only constructor leaves result false, so an instance
 * that was never answered reads as unable to move, and leaves offset 0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks whether the history can move by the given offset.
 */
public class CanGoToOffsetMessage extends DataMessage {
    @MessageField
    private int offset;
    @MessageField
    private boolean result;

    public CanGoToOffsetMessage(int uid) {
        super(uid);
    }

    public CanGoToOffsetMessage(int uid, int offset, boolean result) {
        super(uid);
        this.offset = offset;
        this.result = result;
    }

    public int getOffset() {
        return offset;
    }

    public boolean canGoToOffset() {
        return result;
    }

    @Override
    public String toString() {
        return "CanGoToOffsetMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", offset=" + offset +
               ", result=" + result +
               '}';
    }
}
