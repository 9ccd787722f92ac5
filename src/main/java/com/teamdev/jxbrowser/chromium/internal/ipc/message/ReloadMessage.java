/*
 * Carries the checkForRepost flag as its only @MessageField, set at construction and read by
 * isCheckForRepost.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the browser to reload the page.
 */
public class ReloadMessage extends DataMessage {
    @MessageField
    private boolean checkForRepost;

    /**
     * Leaves checkForRepost false.
     */
    public ReloadMessage(int uid) {
        super(uid);
    }

    public ReloadMessage(int uid, boolean checkForRepost) {
        super(uid);
        this.checkForRepost = checkForRepost;
    }

    public boolean isCheckForRepost() {
        return checkForRepost;
    }

    @Override
    public String toString() {
        // Prints e.g. ReloadMessage{type=..., uid=..., checkForRepost=true}.
        return "ReloadMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", checkForRepost=" + checkForRepost +
               '}';
    }
}
