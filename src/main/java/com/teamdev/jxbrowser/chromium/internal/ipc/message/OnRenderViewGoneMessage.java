/*
 * Carries two ints as @MessageField data, an error code and a termination status, set together by
 * the full constructor and returned unchanged by the getters.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells that the render view is gone, with the error code and termination status.
 */
public class OnRenderViewGoneMessage extends DataMessage {
    @MessageField
    private int errorCode;
    @MessageField
    private int terminationStatus;

    /**
     * Both codes stay 0 here.
     */
    public OnRenderViewGoneMessage(int uid) {
        super(uid);
    }

    public OnRenderViewGoneMessage(int uid, int errorCode, int terminationStatus) {
        super(uid);
        this.errorCode = errorCode;
        this.terminationStatus = terminationStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getTerminationStatus() {
        return terminationStatus;
    }

    @Override
    public String toString() {
        // Prints both codes as raw numbers, e.g. errorCode=0, terminationStatus=2; no names are
        // looked up.
        return "OnRenderViewGoneMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", errorCode=" + errorCode +
               ", terminationStatus=" + terminationStatus +
               '}';
    }
}
