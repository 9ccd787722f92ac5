/*
 * Data message carrying the headers of an outgoing request in a browser context, along with its
 * URL and method. It has one headers string and no setter, so values stay as constructed.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnSendHeadersMessage extends DataMessage {
    @MessageField
    private int browserContextId;
    @MessageField
    private String url;
    @MessageField
    private String method;
    /**
     * All headers share one String, which this class does not parse.
     */
    @MessageField
    private String headers;

    public OnSendHeadersMessage(int uid) {
        super(uid);
    }

    public OnSendHeadersMessage(int uid, int browserContextId, String url, String method, String headers) {
        super(uid);
        this.browserContextId = browserContextId;
        this.url = url;
        this.method = method;
        this.headers = headers;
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

    public String getHeaders() {
        return headers;
    }

    /**
     * Strings print unquoted, so a null url or headers shows as null.
     */
    @Override
    public String toString() {
        return "OnSendHeadersMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", browserContextId=" + browserContextId +
               ", url=" + url +
               ", method=" + method +
               ", headers=" + headers +
               '}';
    }
}
