/*
 * Carries one back-navigation flag. A message built from the uid alone leaves canGoBack false, and
 * the two-argument constructor sets the answer, which canGoBack() returns and toString prints next
 * to the type and uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks whether the browser can go back; the reply carries the answer.
 */
public class CanGoBackMessage extends DataMessage {
    @MessageField
    private boolean canGoBack;

    public CanGoBackMessage(int uid) {
        super(uid);
    }

    public CanGoBackMessage(int uid, boolean canGoBack) {
        super(uid);
        this.canGoBack = canGoBack;
    }

    public boolean canGoBack() {
        return canGoBack;
    }

    @Override
    public String toString() {
        return "CanGoBackMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", canGoBack=" + canGoBack +
               '}';
    }
}
