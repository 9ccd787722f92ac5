/*
 * Holds only the requestId that links a cache-clear request to its completion notice. The uid-only
 * constructor leaves the id at 0, so every request built that way carries the same id, 0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Clears the cache; an OnCacheClearMessage with the same requestId reports completion.
 */
public class ClearCacheMessage extends DataMessage {
    @MessageField
    private int requestId;

    public ClearCacheMessage(int uid) {
        super(uid);
    }

    public ClearCacheMessage(int uid, int requestId) {
        super(uid);
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "ClearCacheMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", requestId=" + requestId +
               '}';
    }
}
