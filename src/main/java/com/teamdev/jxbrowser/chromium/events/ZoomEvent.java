package com.teamdev.jxbrowser.chromium.events;

/**
 * The zoom level for a URL has changed in a browser context.
 */
public final class ZoomEvent {
    /**
     * Unlike the other events, this is not an EventObject and carries no source.
     */
    private final double zoomLevel;
    private final String url;

    public ZoomEvent(double zoomLevel, String url) {
        this.zoomLevel = zoomLevel;
        this.url = url;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public String getURL() {
        return url;
    }
}
