/*
 * Carries the int action that goes with stopping a text search, and this class does not interpret
 * it.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Represents message to stop finding text with the given action.
 */
public class StopFindingMessage extends DataMessage {
    @MessageField
    private int action;

    /**
     * action defaults to 0 when only the uid is given.
     */
    public StopFindingMessage(int uid) {
        super(uid);
    }

    public StopFindingMessage(int uid, int action) {
        super(uid);
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "StopFindingMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", action=" + action +
               '}';
    }
}
