/*
 * Carries the start of a frame's provisional load as @MessageField data: the frame and parent
 * frame ids, whether it is the main frame, the URL, and whether the page being loaded is an error
 * page. The full constructor sets all five fields together. The getters return them as stored,
 * with no check that the ids or the URL are consistent.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells that a frame started loading.
 */
public class OnDidStartProvisionalLoadForFrameMessage extends DataMessage {
    @MessageField
    private long frameId;
    /**
     * Kept apart from frameId; both are plain longs, and nothing here ties their values together.
     */
    @MessageField
    private long parentFrameId;
    @MessageField
    private boolean isMainFrame;
    @MessageField
    private String validatedURL;
    @MessageField
    private boolean isErrorPage;

    /**
     * Leaves both ids at 0, both flags false and the URL null.
     */
    public OnDidStartProvisionalLoadForFrameMessage(int uid) {
        super(uid);
    }

    public OnDidStartProvisionalLoadForFrameMessage(int uid, long frameId, long parentFrameId,
                                                    boolean isMainFrame, String validatedURL,
                                                    boolean isErrorPage) {
        super(uid);
        this.frameId = frameId;
        this.parentFrameId = parentFrameId;
        this.isMainFrame = isMainFrame;
        this.validatedURL = validatedURL;
        this.isErrorPage = isErrorPage;
    }

    public long getFrameId() {
        return frameId;
    }

    public long getParentFrameId() {
        return parentFrameId;
    }

    public boolean isMainFrame() {
        return isMainFrame;
    }

    public String getValidatedURL() {
        return validatedURL;
    }

    public boolean isErrorPage() {
        return isErrorPage;
    }

    @Override
    public String toString() {
        return "OnDidStartProvisionalLoadForFrameMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", frameId=" + frameId +
               ", parentFrameId=" + parentFrameId +
               ", isMainFrame=" + isMainFrame +
               ", validatedURL='" + validatedURL + '\'' +
               ", isErrorPage=" + isErrorPage +
               '}';
    }
}
