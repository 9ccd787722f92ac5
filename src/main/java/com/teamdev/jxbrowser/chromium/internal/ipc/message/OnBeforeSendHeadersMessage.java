/*
 * Carries a request's browser context id, URL and method, plus its headers as two strings,
 * originalHeaders and overrideHeaders. Only overrideHeaders has a setter. That makes it the one
 * field a handler can replace after construction, while the original headers stay as received.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnBeforeSendHeadersMessage extends DataMessage {
    @MessageField
    private int browserContextId;
    @MessageField
    private String url;
    @MessageField
    private String method;
    @MessageField
    private String originalHeaders;
    /**
     * Can be set by the full constructor or by setOverrideHeaders; the uid-only constructor leaves
     * it null.
     */
    @MessageField
    private String overrideHeaders;

    public OnBeforeSendHeadersMessage(int uid) {
        super(uid);
    }

    public OnBeforeSendHeadersMessage(int uid,
                                      int browserContextId, String url, String method, String originalHeaders,
                                      String overrideHeaders) {
        super(uid);
        this.browserContextId = browserContextId;
        this.url = url;
        this.method = method;
        this.originalHeaders = originalHeaders;
        this.overrideHeaders = overrideHeaders;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public String getOriginalHeaders() {
        return originalHeaders;
    }

    public String getOverrideHeaders() {
        return overrideHeaders;
    }

    /**
     * Replaces the whole override string. Passing null returns it to the same state the uid-only
     * constructor leaves.
     */
    public void setOverrideHeaders(String overrideHeaders) {
        this.overrideHeaders = overrideHeaders;
    }

    public String getURL() {
        return url;
    }
    
    public String getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return "OnBeforeSendHeadersMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", browserContextId=" + browserContextId +
                ", url=" + url +
                ", method=" + method +
                ", originalHeaders=" + originalHeaders +
                ", overrideHeaders=" + overrideHeaders +
                '}';
    }
}
