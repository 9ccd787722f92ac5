/*
 * Carries a lookup by id: the document pointer and element id go in, and elementPtr holds the
 * found element.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the element with the given id; the reply carries its pointer (0 for none).
 */
public class GetElementByIdMessage extends DataMessage {
    @MessageField
    private long documentPtr;
    @MessageField
    private String elementId;
    @MessageField
    private long elementPtr;

    /**
     * Leaves both pointers at 0 and elementId null.
     */
    public GetElementByIdMessage(int uid) {
        super(uid);
    }

    /**
     * elementId is stored as given; null or an empty string is not rejected here.
     */
    public GetElementByIdMessage(int uid, long documentPtr, String elementId, long elementPtr) {
        super(uid);
        this.documentPtr = documentPtr;
        this.elementId = elementId;
        this.elementPtr = elementPtr;
    }

    public long getDocumentPtr() {
        return documentPtr;
    }

    public String getElementId() {
        return elementId;
    }

    public long getElementPtr() {
        return elementPtr;
    }

    @Override
    public String toString() {
        // elementId is quoted while the pointers print as plain numbers.
        return "GetElementByIdMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", documentPtr=" + documentPtr +
               ", elementId='" + elementId + '\'' +
               ", elementPtr=" + elementPtr +
               '}';
    }
}
