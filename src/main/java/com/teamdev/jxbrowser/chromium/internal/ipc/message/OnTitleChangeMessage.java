/*
 * Carries the title as one @MessageField string, set at construction and returned unchanged by
 * getTitle.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells the new page title.
 */
public class OnTitleChangeMessage extends DataMessage {
    @MessageField
    private String title;

    /**
     * title is null here, and toString then prints title='null'.
     */
    public OnTitleChangeMessage(int uid) {
        super(uid);
    }

    public OnTitleChangeMessage(int uid, String title) {
        super(uid);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "OnTitleChangeMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", title='" + title + '\'' +
               '}';
    }
}
