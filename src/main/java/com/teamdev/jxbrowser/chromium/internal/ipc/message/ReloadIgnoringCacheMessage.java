/*
 * Carries one boolean @MessageField, checkForRepost, with the same layout as ReloadMessage but as
 * a separate message class.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the browser to reload the page bypassing the cache.
 */
public class ReloadIgnoringCacheMessage extends DataMessage {
    @MessageField
    private boolean checkForRepost;

    /**
     * checkForRepost defaults to false when only the uid is given.
     */
    public ReloadIgnoringCacheMessage(int uid) {
        super(uid);
    }

    public ReloadIgnoringCacheMessage(int uid, boolean checkForRepost) {
        super(uid);
        this.checkForRepost = checkForRepost;
    }

    public boolean isCheckForRepost() {
        return checkForRepost;
    }

    @Override
    public String toString() {
        return "ReloadIgnoringCacheMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", checkForRepost=" + checkForRepost +
               '}';
    }
}
