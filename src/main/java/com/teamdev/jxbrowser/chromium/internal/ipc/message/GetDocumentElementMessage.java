/*
 * Pairs the document pointer being asked about with the element pointer of the answer, both kept
 * as raw long values.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the root element of a document; the reply carries its pointer.
 */
public class GetDocumentElementMessage extends DataMessage {
    @MessageField
    private long documentPtr;
    @MessageField
    private long elementPtr;

    /**
     * Both pointers start at 0 with this constructor.
     */
    public GetDocumentElementMessage(int uid) {
        super(uid);
    }

    /**
     * documentPtr is the input and elementPtr the result; this class only stores and returns the
     * numbers and never dereferences them.
     */
    public GetDocumentElementMessage(int uid, long documentPtr, long elementPtr) {
        super(uid);
        this.documentPtr = documentPtr;
        this.elementPtr = elementPtr;
    }

    public long getDocumentPtr() {
        return documentPtr;
    }

    public long getElementPtr() {
        return elementPtr;
    }

    @Override
    public String toString() {
        return "GetDocumentElementMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", documentPtr=" + documentPtr +
               ", elementPtr=" + elementPtr +
               '}';
    }
}
