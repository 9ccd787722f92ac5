/*
 * Pairs a frame id with the text selected in that frame, both stored and returned unchanged.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the text selected in a frame.
 */
public class GetSelectedTextMessage extends DataMessage {
    @MessageField
    private long frameId;
    @MessageField
    private String selectedText;

    /**
     * frameId starts at 0 and selectedText at null.
     */
    public GetSelectedTextMessage(int uid) {
        super(uid);
    }

    /**
     * An empty selectedText is kept as an empty string, distinct from null.
     */
    public GetSelectedTextMessage(int uid, long frameId, String selectedText) {
        super(uid);
        this.frameId = frameId;
        this.selectedText = selectedText;
    }

    public long getFrameId() {
        return frameId;
    }

    public String getSelectedText() {
        return selectedText;
    }

    @Override
    public String toString() {
        return "GetSelectedTextMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", frameId=" + frameId +
               ", selectedText='" + selectedText + '\'' +
               '}';
    }
}
