/*
 * Wraps a single alive flag in a message, and only the two-argument constructor can set it.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Represents message to send ping message
 */
public class PingMessage extends DataMessage {
    @MessageField
    private boolean alive;

    /**
     * Without the flag, isAlive returns false, the Java default for a boolean field.
     */
    public PingMessage(int uid) {
        super(uid);
    }

    public PingMessage(int uid, boolean alive) {
        super(uid);
        this.alive = alive;
    }

    public boolean isAlive() {
        return alive;
    }

    @Override
    public String toString() {
        return "PingMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", alive=" + alive +
               '}';
    }
}
