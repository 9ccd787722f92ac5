/*
 * Asks for a text node holding text in the document at documentPtr, and carries the new node's
 * pointer back in the field named elementPtr. Values are stored and returned as given. The
 * uid-only constructor leaves both pointers 0, so a reply that was never filled looks the same as
 * the no-node result of 0.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Creates a text node in a document; the reply carries its pointer (0 if none).
 */
public class CreateTextNodeMessage extends DataMessage {
    @MessageField
    private long documentPtr;
    @MessageField
    private String text;
    @MessageField
    private long elementPtr;

    public CreateTextNodeMessage(int uid) {
        super(uid);
    }

    public CreateTextNodeMessage(int uid, long documentPtr, String text, long elementPtr) {
        super(uid);
        this.documentPtr = documentPtr;
        this.text = text;
        this.elementPtr = elementPtr;
    }

    public long getDocumentPtr() {
        return documentPtr;
    }

    public String getText() {
        return text;
    }

    public long getElementPtr() {
        return elementPtr;
    }

    @Override
    public String toString() {
        return "CreateTextNodeMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", documentPtr=" + documentPtr +
               ", text='" + text + '\'' +
               ", elementPtr=" + elementPtr +
               '}';
    }
}
