/*
 * Carries one @MessageField, the id of the frame whose document loaded, set by the two-argument
 * constructor and read by getFrameId.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells that the document of a frame is loaded.
 */
public class OnDocumentLoadedInFrameMessage extends DataMessage {
    @MessageField
    private long frameId;

    /**
     * frameId stays 0 when only the uid is given.
     */
    public OnDocumentLoadedInFrameMessage(int uid) {
        super(uid);
    }

    public OnDocumentLoadedInFrameMessage(int uid, long frameId) {
        super(uid);
        this.frameId = frameId;
    }

    public long getFrameId() {
        return frameId;
    }

    @Override
    public String toString() {
        // Prints the inherited type and uid before frameId.
        return "OnDocumentLoadedInFrameMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", frameId=" + frameId +
               '}';
    }
}
