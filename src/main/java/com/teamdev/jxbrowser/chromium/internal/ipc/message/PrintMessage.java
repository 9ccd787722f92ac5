/*
 * Sends a print request that carries no data beyond the uid and type held by CommonMessage, which
 * toString prints.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class PrintMessage extends CommonMessage {
    public PrintMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        return "PrintMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               '}';
    }
}
