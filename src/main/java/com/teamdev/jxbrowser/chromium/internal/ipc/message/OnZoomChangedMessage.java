/*
 * Holds a zoom change: a browser context id, the new zoom level as a double and the URL it applies
 * to, all fixed once the full constructor sets them.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnZoomChangedMessage extends DataMessage {
    @MessageField
    private int browserContextId;
    @MessageField
    private double zoomLevel;
    @MessageField
    private String url;

    /**
     * Leaves browserContextId at 0, zoomLevel at 0.0 and url null.
     */
    public OnZoomChangedMessage(int uid) {
        super(uid);
    }

    public OnZoomChangedMessage(int uid, int browserContextId, double zoomLevel, String url) {
        super(uid);
        this.browserContextId = browserContextId;
        this.zoomLevel = zoomLevel;
        this.url = url;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public String getURL() {
        return url;
    }

    /**
     * zoomLevel goes through Java double formatting, so 1.5 prints as 1.5 and a zero level prints
     * as 0.0.
     */
    @Override
    public String toString() {
        return "OnZoomChangedMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", browserContextId=" + browserContextId +
               ", zoomLevel=" + zoomLevel +
               ", url='" + url + '\'' +
               '}';
    }
}
