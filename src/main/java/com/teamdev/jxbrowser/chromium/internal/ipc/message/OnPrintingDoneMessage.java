/*
 * Data message reporting the outcome of a print request: the request id it belongs to and whether
 * it succeeded. Both values are read-only after construction.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnPrintingDoneMessage extends DataMessage {
    @MessageField
    private int requestId;
    @MessageField
    private boolean success;

    public OnPrintingDoneMessage(int uid) {
        super(uid);
    }

    /**
     * requestId comes before success; the uid-only constructor leaves them 0 and false.
     */
    public OnPrintingDoneMessage(int uid, int requestId, boolean success) {
        super(uid);
        this.requestId = requestId;
        this.success = success;
    }

    public int getRequestId() {
        return requestId;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "OnPrintingDoneMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", requestId=" + requestId +
               ", success=" + success +
               '}';
    }
}
