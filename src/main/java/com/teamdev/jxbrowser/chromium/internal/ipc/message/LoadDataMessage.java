/*
 * Sends a document body, with its MIME type, text encoding and base URL, to a frame identified by
 * a long id. The four strings go on the wire in declaration order as length-prefixed UTF-8, and
 * frameId follows as eight bytes.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the browser to load the given data into a frame.
 */
public class LoadDataMessage extends DataMessage {
    /**
     * The length prefix counts UTF-8 bytes, not characters. For example, data "é" is sent as
     * length 2 followed by two bytes, while null is sent as -1.
     */
    @MessageField
    private String data;
    @MessageField
    private String mimeType;
    @MessageField
    private String textEncoding;
    @MessageField
    private String baseURL;
    @MessageField
    private long frameId;

    public LoadDataMessage(int uid) {
        super(uid);
    }

    /**
     * frameId is passed through as given; no check that the frame exists happens here.
     */
    public LoadDataMessage(int uid, String data, String mimeType, String textEncoding, String baseURL,
                           long frameId) {
        super(uid);
        this.data = data;
        this.mimeType = mimeType;
        this.textEncoding = textEncoding;
        this.baseURL = baseURL;
        this.frameId = frameId;
    }

    public String getData() {
        return data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public long getFrameId() {
        return frameId;
    }

    @Override
    public String toString() {
        return "LoadDataMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", data='" + data + '\'' +
               ", mimeType='" + mimeType + '\'' +
               ", textEncoding='" + textEncoding + '\'' +
               ", baseURL='" + baseURL + '\'' +
               ", frameId=" + frameId +
               '}';
    }
}
