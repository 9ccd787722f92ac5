/*
 * Holds a single string of frame ids, set by the two-argument constructor and returned unchanged.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the ids of the frames of the page, separated by '|'.
 */
public class GetFramesIdsMessage extends DataMessage {
    @MessageField
    private String ids;

    public GetFramesIdsMessage(int uid) {
        super(uid);
    }

    public GetFramesIdsMessage(int uid, String ids) {
        super(uid);
        this.ids = ids;
    }

    /**
     * Returns the string as stored, or null for a uid-only message; no splitting happens here.
     */
    public String getIds() {
        return ids;
    }

    @Override
    public String toString() {
        return "GetFramesIdsMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", ids='" + ids + '\'' +
               '}';
    }
}
