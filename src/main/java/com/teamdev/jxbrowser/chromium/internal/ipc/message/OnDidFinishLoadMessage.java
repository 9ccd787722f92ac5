/*
 * Carries the frame id, main-frame flag and URL of a finished load as @MessageField data, set
 * together by the full constructor and read back unchanged by the getters.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells that a frame finished loading.
 */
public class OnDidFinishLoadMessage extends DataMessage {
    @MessageField
    private long frameId;
    @MessageField
    private boolean isMainFrame;
    @MessageField
    private String validatedURL;

    /**
     * Fields stay at Java defaults: frameId 0, isMainFrame false, validatedURL null.
     */
    public OnDidFinishLoadMessage(int uid) {
        super(uid);
    }

    public OnDidFinishLoadMessage(int uid, long frameId, boolean isMainFrame, String validatedURL) {
        super(uid);
        this.frameId = frameId;
        this.isMainFrame = isMainFrame;
        this.validatedURL = validatedURL;
    }

    public long getFrameId() {
        return frameId;
    }

    public boolean isMainFrame() {
        return isMainFrame;
    }

    public String getValidatedURL() {
        return validatedURL;
    }

    @Override
    public String toString() {
        // A null URL prints as validatedURL='null', not as an empty pair of quotes.
        return "OnDidFinishLoadMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", frameId=" + frameId +
               ", isMainFrame=" + isMainFrame +
               ", validatedURL='" + validatedURL + '\'' +
               '}';
    }
}
