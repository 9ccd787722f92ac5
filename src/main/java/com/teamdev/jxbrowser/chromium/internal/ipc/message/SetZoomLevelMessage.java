/*
 * Carries one double @MessageField, the zoom level, set at construction and read back by
 * getZoomLevel without any range check.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Sets the zoom level of the browser.
 */
public class SetZoomLevelMessage extends DataMessage {
    @MessageField
    private double zoomLevel;

    /**
     * zoomLevel stays 0.0 when only the uid is given.
     */
    public SetZoomLevelMessage(int uid) {
        super(uid);
    }

    public SetZoomLevelMessage(int uid, double zoomLevel) {
        super(uid);
        this.zoomLevel = zoomLevel;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    @Override
    public String toString() {
        return "SetZoomLevelMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", zoomLevel=" + zoomLevel +
               '}';
    }
}
