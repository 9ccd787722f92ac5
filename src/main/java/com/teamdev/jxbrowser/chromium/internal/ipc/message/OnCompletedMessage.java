/*
 * Records how a request ended: the browser context id, the URL and method, and three integers: the
 * response code, a status and an error code. Every field has only a getter, so the message cannot
 * be changed through its API once built.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnCompletedMessage extends DataMessage {
    @MessageField
    private int browserContextId;
    @MessageField
    private String url;
    @MessageField
    private String method;
    @MessageField
    private int responseCode;
    @MessageField
    private int status;
    @MessageField
    private int errorCode;

    /**
     * All three integer codes default to 0, so a message built this way looks the same as one that
     * reports zero for each code.
     */
    public OnCompletedMessage(int uid) {
        super(uid);
    }

    public OnCompletedMessage(int uid,
                              int browserContextId, String url, String method, int responseCode, int status,
                              int errorCode) {
        super(uid);
        this.browserContextId = browserContextId;
        this.url = url;
        this.method = method;
        this.responseCode = responseCode;
        this.status = status;
        this.errorCode = errorCode;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public String getURL() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // Prints every field, with the strings unquoted.
        return "OnCompletedMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", browserContextId=" + browserContextId +
                ", url=" + url +
                ", method=" + method +
                ", responseCode=" + responseCode +
                ", status=" + status +
                ", errorCode=" + errorCode +
                '}';
    }
}
