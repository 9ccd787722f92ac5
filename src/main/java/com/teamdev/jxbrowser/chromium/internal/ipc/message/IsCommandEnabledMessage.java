/*
 * Sends an editor command name and gets back a boolean. Request and reply are the same class, so
 * the reply keeps the command next to the result.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks whether an editor command is enabled.
 */
public class IsCommandEnabledMessage extends DataMessage {
    /**
     * Encoded as its UTF-8 byte length and bytes; null goes as length -1 and decodes as null, not
     * as an empty string.
     */
    @MessageField
    private String command;
    @MessageField
    private boolean result;

    public IsCommandEnabledMessage(int uid) {
        super(uid);
    }

    /**
     * result stays false here, but it is still written as one byte because every annotated field
     * goes on the wire.
     */
    public IsCommandEnabledMessage(int uid, String command) {
        super(uid);
        this.command = command;
    }

    public IsCommandEnabledMessage(int uid, String command, boolean result) {
        super(uid);
        this.command = command;
        this.result = result;
    }

    public String getCommand() {
        return command;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "IsCommandEnabledMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", command='" + command + '\'' +
               ", result=" + result +
               '}';
    }
}
