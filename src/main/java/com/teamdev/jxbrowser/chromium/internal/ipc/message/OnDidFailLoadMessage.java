/*
 * Has only the (int uid) constructor and getters, so its fields are filled only by Message.read
 * from an incoming frame. When built locally, every field keeps its default of 0, false or null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells that a frame failed to load.
 */
public class OnDidFailLoadMessage extends DataMessage {
    @MessageField
    private long frameId;
    /**
     * Reflection reads the field itself, not the getter. Renaming the field leaves the wire layout
     * unchanged, but moving it changes the order of everything after it.
     */
    @MessageField
    private boolean isMainFrame;
    @MessageField
    private String validatedURL;
    /**
     * A raw int copied from the frame; this class gives the codes no names.
     */
    @MessageField
    private int errorCode;
    @MessageField
    private String errorDescription;

    public OnDidFailLoadMessage(int uid) {
        super(uid);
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

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        return "OnDidFailLoadMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", frameId=" + frameId +
               ", isMainFrame=" + isMainFrame +
               ", validatedURL='" + validatedURL + '\'' +
               ", errorCode=" + errorCode +
               ", errorDescription='" + errorDescription + '\'' +
               '}';
    }
}
