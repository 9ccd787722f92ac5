/*
 * Pairs a frame id with that frame's HTML, both stored and returned unchanged.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the HTML of a frame; the reply carries it.
 */
public class GetHTMLMessage extends DataMessage {
    @MessageField
    private long frameId;
    @MessageField
    private String html;

    /**
     * frameId starts at 0 and html at null.
     */
    public GetHTMLMessage(int uid) {
        super(uid);
    }

    public GetHTMLMessage(int uid, long frameId, String html) {
        super(uid);
        this.frameId = frameId;
        this.html = html;
    }

    public long getFrameId() {
        return frameId;
    }

    public String getHTML() {
        return html;
    }

    @Override
    public String toString() {
        // The whole HTML goes into the string, so logging a large page yields a very long line.
        return "GetHTMLMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", frameId=" + frameId +
               ", html='" + html + '\'' +
               '}';
    }
}
