/*
 * Asks for an element with tagName in the document at documentPtr, and carries the new element's
 * pointer back in elementPtr. All three values are stored and returned as given. The uid-only
 * constructor leaves both pointers 0 and tagName null, so a reply that was never filled looks the
 * same as the no-element result of 0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Creates an element in a document; the reply carries its pointer (0 if none).
 */
public class CreateElementMessage extends DataMessage {
    @MessageField
    private long documentPtr;
    @MessageField
    private String tagName;
    @MessageField
    private long elementPtr;

    public CreateElementMessage(int uid) {
        super(uid);
    }

    public CreateElementMessage(int uid, long documentPtr, String tagName, long elementPtr) {
        super(uid);
        this.documentPtr = documentPtr;
        this.tagName = tagName;
        this.elementPtr = elementPtr;
    }

    public long getDocumentPtr() {
        return documentPtr;
    }

    public String getTagName() {
        return tagName;
    }

    public long getElementPtr() {
        return elementPtr;
    }

    @Override
    public String toString() {
        return "CreateElementMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", documentPtr=" + documentPtr +
               ", tagName='" + tagName + '\'' +
               ", elementPtr=" + elementPtr +
               '}';
    }
}
