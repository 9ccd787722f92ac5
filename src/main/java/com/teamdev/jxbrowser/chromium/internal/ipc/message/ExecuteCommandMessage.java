/*
 * Names a frame, an editor command and an optional value for it, and carries a boolean result. The
 * four-argument constructor builds the request with result false. The five-argument constructor
 * also sets result, so the same fields can travel together with an outcome.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Runs an editor command in a frame; the reply tells whether it ran.
 */
public class ExecuteCommandMessage extends DataMessage {
    @MessageField
    private long frameId;
    @MessageField
    private String command;
    /**
     * Null when the message is built from the uid alone, and toString then prints it as null
     * between quotes.
     */
    @MessageField
    private String value;
    @MessageField
    private boolean result;

    public ExecuteCommandMessage(int uid) {
        super(uid);
    }

    /**
     * result stays false here, so getResult() on this instance reports false whether or not the
     * command ran.
     */
    public ExecuteCommandMessage(int uid, long frameId, String command, String value) {
        super(uid);
        this.frameId = frameId;
        this.command = command;
        this.value = value;
    }

    public ExecuteCommandMessage(int uid, long frameId, String command, String value,
                                 boolean result) {
        super(uid);
        this.frameId = frameId;
        this.command = command;
        this.value = value;
        this.result = result;
    }

    public long getFrameId() {
        return frameId;
    }

    public String getCommand() {
        return command;
    }

    public String getValue() {
        return value;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ExecuteCommandMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", frameId=" + frameId +
               ", command='" + command + '\'' +
               ", value='" + value + '\'' +
               ", result=" + result +
               '}';
    }
}
