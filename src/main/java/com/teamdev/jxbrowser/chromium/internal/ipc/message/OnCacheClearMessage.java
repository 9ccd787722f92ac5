/*
 * Carries a single integer request id, read through getRequestId.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnCacheClearMessage extends DataMessage {
    @MessageField
    private int requestId;

    public OnCacheClearMessage(int uid) {
        super(uid);
    }

    public OnCacheClearMessage(int uid,
                               int requestId) {
        super(uid);

        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        // Prints only requestId, without the type and uid that the other messages' toString
        // include.
        return "OnCacheClearMessage{" +
                ", requestId=" + requestId +
                '}';
    }
}
