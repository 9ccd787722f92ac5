/*
 * Reports a committed load in one frame: a long frame id, the URL, whether it is the main frame,
 * and an integer transition type. No setters are declared, so the values stay as constructed.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnDidCommitProvisionalLoadForFrameMessage extends DataMessage {
    /**
     * Held as a long, unlike the int ids and codes in the other messages.
     */
    @MessageField
    private long frameId;
    @MessageField
    private String url;
    @MessageField
    private boolean isMainFrame;
    @MessageField
    private int transitionType;

    public OnDidCommitProvisionalLoadForFrameMessage(int uid) {
        super(uid);
    }

    public OnDidCommitProvisionalLoadForFrameMessage(int uid, long frameId,
                                                     String url, boolean isMainFrame, int transitionType) {
        super(uid);
        this.frameId = frameId;
        this.url = url;
        this.isMainFrame = isMainFrame;
        this.transitionType = transitionType;
    }

    public long getFrameId() {
        return frameId;
    }

    /**
     * The getter takes the field's own name; the uid-only constructor leaves the value false.
     */
    public boolean isMainFrame() {
        return isMainFrame;
    }

    public String getURL() {
        return url;
    }

    public int getTransitionType() {
        return transitionType;
    }

    @Override
    public String toString() {
        // Prints url last, after transitionType, although the constructor takes it second.
        return "OnDidCommitProvisionalLoadForFrameMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", frameId=" + frameId +
                ", isMainFrame=" + isMainFrame +
                ", transitionType=" + transitionType +
                ", url='" + url + '\'' +
                '}';
    }
}
