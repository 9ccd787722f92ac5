/*
 * Requests or returns the zoom level. The (int uid) constructor builds the outgoing request, where
 * zoomLevel stays 0.0. Message.read also uses that constructor, then sets zoomLevel from the
 * eight-byte double on the wire.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the zoom level of the browser; the reply carries it.
 */
public class GetZoomLevelMessage extends DataMessage {
    @MessageField
    private double zoomLevel;

    public GetZoomLevelMessage(int uid) {
        super(uid);
    }

    public GetZoomLevelMessage(int uid, double zoomLevel) {
        super(uid);
        this.zoomLevel = zoomLevel;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    @Override
    public String toString() {
        return "GetZoomLevelMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", zoomLevel=" + zoomLevel +
               '}';
    }
}
