/*
 * Carries a URL, a target frame id, extra headers and an optional body. The three-argument
 * constructor builds a plain load; the five-argument one adds headers and postData.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the browser to load a URL in a frame, optionally as a POST with a body.
 */
public class LoadURLMessage extends DataMessage {
    @MessageField
    private String url;
    @MessageField
    private long frameId;
    @MessageField
    private String extraHeaders;
    /**
     * Sent as its length and raw bytes with no text encoding; an empty array goes as length 0 and
     * stays distinct from null.
     */
    @MessageField
    private byte[] postData;

    public LoadURLMessage(int uid) {
        super(uid);
    }

    /**
     * extraHeaders and postData stay null and are written as length -1 each, so they read back as
     * null on the other end.
     */
    public LoadURLMessage(int uid, String url, long frameId) {
        super(uid);
        this.url = url;
        this.frameId = frameId;
    }

    public LoadURLMessage(int uid, String url, long frameId, String extraHeaders, byte[] postData) {
        super(uid);
        this.url = url;
        this.frameId = frameId;
        this.extraHeaders = extraHeaders;
        this.postData = postData;
    }

    public String getURL() {
        return url;
    }

    public long getFrameId() {
        return frameId;
    }

    public String getExtraHeaders() {
        return extraHeaders;
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter what a later toBytes
     * would send.
     */
    public byte[] getPostData() {
        return postData;
    }

    @Override
    public String toString() {
        // Only the body size is logged, for example "12 bytes" for a 12-byte array, or null when
        // no body is present.
        return "LoadURLMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", url='" + url + '\'' +
               ", frameId=" + frameId +
               ", extraHeaders='" + extraHeaders + '\'' +
               ", postData=" + (postData == null ? null : postData.length + " bytes") +
               '}';
    }
}
