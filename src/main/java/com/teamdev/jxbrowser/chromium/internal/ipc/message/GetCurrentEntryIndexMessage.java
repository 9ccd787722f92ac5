/*
 * Holds one int, the history index, set by the two-argument constructor and read by getIndex.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the index of the current history entry.
 */
public class GetCurrentEntryIndexMessage extends DataMessage {
    @MessageField
    private int index;

    /**
     * Leaves index at 0, which getIndex cannot tell apart from a real index of 0.
     */
    public GetCurrentEntryIndexMessage(int uid) {
        super(uid);
    }

    public GetCurrentEntryIndexMessage(int uid, int index) {
        super(uid);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return "GetCurrentEntryIndexMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", index=" + index +
               '}';
    }
}
