/*
 * Pairs a frame id with the document pointer found for it, both as long values the class stores
 * and returns unchanged.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the document of a frame; the reply carries its pointer (0 for none).
 */
public class GetDocumentMessage extends DataMessage {
    @MessageField
    private long frameId;
    @MessageField
    private long documentPtr;

    /**
     * frameId and documentPtr both start at 0, so a reply read from such a message reports no
     * document.
     */
    public GetDocumentMessage(int uid) {
        super(uid);
    }

    /**
     * frameId is the input and documentPtr the result; neither is checked here.
     */
    public GetDocumentMessage(int uid, long frameId, long documentPtr) {
        super(uid);
        this.frameId = frameId;
        this.documentPtr = documentPtr;
    }

    public long getFrameId() {
        return frameId;
    }

    public long getDocumentPtr() {
        return documentPtr;
    }

    @Override
    public String toString() {
        return "GetDocumentMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", frameId=" + frameId +
               ", documentPtr=" + documentPtr +
               '}';
    }
}
