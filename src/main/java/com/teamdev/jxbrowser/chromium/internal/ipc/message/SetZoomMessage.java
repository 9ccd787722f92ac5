package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the browser to zoom by one step; zoom is a PageZoom value.
 */
public class SetZoomMessage extends DataMessage {
    /**
     * Holds PageZoom.getValue(); the default 0 equals PAGE_ZOOM_RESET, and no check rejects other
     * ints.
     */
    @MessageField
    private int zoom;

    public SetZoomMessage(int uid) {
        super(uid);
    }

    public SetZoomMessage(int uid, int zoom) {
        super(uid);
        this.zoom = zoom;
    }

    public int getZoom() {
        return zoom;
    }

    @Override
    public String toString() {
        return "SetZoomMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", zoom=" + zoom +
               '}';
    }
}
