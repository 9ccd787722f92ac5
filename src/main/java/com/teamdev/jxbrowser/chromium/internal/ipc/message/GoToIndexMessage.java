/*
 * Carries a single int index after the type and uid. Message.read builds the object through the
 * (int uid) constructor and sets index by reflection, so the two-argument constructor serves only
 * for sending.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Moves to the history entry at the given index.
 */
public class GoToIndexMessage extends DataMessage {
    @MessageField
    private int index;

    public GoToIndexMessage(int uid) {
        super(uid);
    }

    public GoToIndexMessage(int uid, int index) {
        super(uid);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return "GoToIndexMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", index=" + index +
               '}';
    }
}
