/*
 * Data message announcing that a response has started for a request in a browser context, with its
 * URL, method and response code. All four values are read-only after construction.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnResponseStartedMessage extends DataMessage {
    @MessageField
    private int browserContextId;
    @MessageField
    private String url;
    @MessageField
    private String method;
    /**
     * Stored as an int with no range check.
     */
    @MessageField
    private int responseCode;

    public OnResponseStartedMessage(int uid) {
        super(uid);
    }

    /**
     * The uid-only constructor leaves url and method null and the ints 0.
     */
    public OnResponseStartedMessage(int uid, int browserContextId, String url, String method, int responseCode) {
        super(uid);
        this.browserContextId = browserContextId;
        this.url = url;
        this.method = method;
        this.responseCode = responseCode;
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

    /**
     * url and method print unquoted, so null shows as null.
     */
    @Override
    public String toString() {
        return "OnResponseStartedMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", browserContextId=" + browserContextId +
               ", url=" + url +
               ", method=" + method +
               ", responseCode=" + responseCode +
               '}';
    }
}
