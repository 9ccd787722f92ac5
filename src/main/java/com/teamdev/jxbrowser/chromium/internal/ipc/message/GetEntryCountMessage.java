/*
 * Holds one int, the number of history entries, set by the two-argument constructor.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the number of history entries.
 */
public class GetEntryCountMessage extends DataMessage {
    @MessageField
    private int count;

    public GetEntryCountMessage(int uid) {
        super(uid);
    }

    public GetEntryCountMessage(int uid, int count) {
        super(uid);
        this.count = count;
    }

    /**
     * Named getEntryCount though the field is count; it returns 0 for a uid-only message.
     */
    public int getEntryCount() {
        return count;
    }

    @Override
    public String toString() {
        return "GetEntryCountMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", count=" + count +
               '}';
    }
}
