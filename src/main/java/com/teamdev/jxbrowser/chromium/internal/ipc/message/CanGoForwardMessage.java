/*
 * Carries one forward-navigation flag. A message built from the uid alone leaves canGoForward
 * false, and the two-argument constructor sets the answer, which canGoForward() returns and
 * toString prints next to the type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks whether the browser can go forward; the reply carries the answer.
 */
public class CanGoForwardMessage extends DataMessage {
    @MessageField
    private boolean canGoForward;

    public CanGoForwardMessage(int uid) {
        super(uid);
    }

    public CanGoForwardMessage(int uid, boolean canGoForward) {
        super(uid);
        this.canGoForward = canGoForward;
    }

    public boolean canGoForward() {
        return canGoForward;
    }

    @Override
    public String toString() {
        return "CanGoForwardMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", canGoForward=" + canGoForward +
               '}';
    }
}
