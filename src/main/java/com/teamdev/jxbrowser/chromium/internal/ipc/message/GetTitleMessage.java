/*
 * Holds one string, the page title, set by the two-argument constructor and returned unchanged.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the title of the page; the reply carries it.
 */
public class GetTitleMessage extends DataMessage {
    @MessageField
    private String title;

    public GetTitleMessage(int uid) {
        super(uid);
    }

    /**
     * The title is stored as given; null and empty strings are both accepted.
     */
    public GetTitleMessage(int uid, String title) {
        super(uid);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "GetTitleMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", title='" + title + '\'' +
               '}';
    }
}
