/*
 * Message carrying only a uid. The uid goes to CommonMessage, so the object holds nothing else and
 * toString prints only type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnFormRepostWarningShowMessage extends CommonMessage {
    public OnFormRepostWarningShowMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "OnFormRepostWarningShowMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               '}';
    }
}
