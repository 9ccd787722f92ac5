/*
 * Names a position by an int index and records whether removing the entry there succeeded.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Represents message to remove entry at index
 */
public class RemoveEntryAtIndexMessage extends DataMessage {
    @MessageField
    private int index;
    @MessageField
    private boolean success;

    /**
     * index defaults to 0 and success to false, so an unset message reads as a failed removal at
     * position 0.
     */
    public RemoveEntryAtIndexMessage(int uid) {
        super(uid);
    }

    public RemoveEntryAtIndexMessage(int uid, int index, boolean success) {
        super(uid);
        this.index = index;
        this.success = success;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * For example, index 3 with success true prints index=3, success=true.
     */
    @Override
    public String toString() {
        return "RemoveEntryAtIndexMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", index=" + index +
               ", success=" + success +
               '}';
    }
}
