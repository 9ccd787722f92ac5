/*
 * Message with no fields of its own: the constructor passes only the uid to CommonMessage, so
 * toString shows just type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnDocumentAvailableInMainFrameMessage extends CommonMessage {

    public OnDocumentAvailableInMainFrameMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "OnDocumentAvailableInMainFrameMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               '}';
    }
}
