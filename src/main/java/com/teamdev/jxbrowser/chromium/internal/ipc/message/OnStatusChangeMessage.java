/*
 * Carries a single @MessageField string, set by the two-argument constructor and read back through
 * getURL.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells the new status text (the URL under the mouse).
 */
public class OnStatusChangeMessage extends DataMessage {
    @MessageField
    private String url;

    /**
     * url stays null unless the other constructor is used.
     */
    public OnStatusChangeMessage(int uid) {
        super(uid);
    }

    public OnStatusChangeMessage(int uid, String url) {
        super(uid);
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    @Override
    public String toString() {
        return "OnStatusChangeMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", url='" + url + '\'' +
               '}';
    }
}
