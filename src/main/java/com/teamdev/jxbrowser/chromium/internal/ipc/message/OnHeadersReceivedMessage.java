/*
 * Data message carrying the headers of one response in a browser context, with the request URL,
 * the method, the headers as received and a second override headers string. Only overrideHeaders
 * has a setter, so it is the one value that can change on an instance after construction. The rest
 * are fixed by the full constructor or left at null and 0 by the uid-only one.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnHeadersReceivedMessage extends DataMessage {
    @MessageField
    private int browserContextId;
    @MessageField
    private String url;
    @MessageField
    private String method;
    @MessageField
    private String originalHeaders;
    /**
     * Starts as whatever the constructor received, possibly null; setOverrideHeaders replaces it
     * on this same instance.
     */
    @MessageField
    private String overrideHeaders;

    public OnHeadersReceivedMessage(int uid) {
        super(uid);
    }

    public OnHeadersReceivedMessage(int uid, int browserContextId, String url, String method, String originalHeaders,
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

    public void setOverrideHeaders(String overrideHeaders) {
        this.overrideHeaders = overrideHeaders;
    }

    public String getURL() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Strings print without quotes, so a null and the literal text null look the same in the
     * output.
     */
    @Override
    public String toString() {
        return "OnHeadersReceivedMessage{" +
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
