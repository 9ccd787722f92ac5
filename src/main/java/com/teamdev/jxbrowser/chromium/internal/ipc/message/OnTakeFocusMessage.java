/*
 * Carries one boolean @MessageField, reverse, set by the two-argument constructor and read by
 * isReverse.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells that the page gives the focus away, backwards if reverse.
 */
public class OnTakeFocusMessage extends DataMessage {
    @MessageField
    private boolean reverse;

    /**
     * reverse defaults to false, the same as passing false explicitly.
     */
    public OnTakeFocusMessage(int uid) {
        super(uid);
    }

    public OnTakeFocusMessage(int uid, boolean reverse) {
        super(uid);
        this.reverse = reverse;
    }

    public boolean isReverse() {
        return reverse;
    }

    @Override
    public String toString() {
        return "OnTakeFocusMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", reverse=" + reverse +
               '}';
    }
}
