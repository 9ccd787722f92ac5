package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * The first message on every socket; its text tells which channel the socket is.
 */
public class OnHelloMessage extends DataMessage {
    /**
     * Null under the uid-only constructor; the channel is told only by this text.
     */
    @MessageField
    private String message;

    public OnHelloMessage(int uid) {
        super(uid);
    }

    public OnHelloMessage(int uid, String message) {
        super(uid);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "OnHelloMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", message='" + message + '\'' +
               '}';
    }
}
