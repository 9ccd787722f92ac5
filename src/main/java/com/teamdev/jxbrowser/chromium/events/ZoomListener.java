package com.teamdev.jxbrowser.chromium.events;

/**
 * Receives zoom level changes of the pages of a browser context.
 */
public interface ZoomListener {
    void onZoomChanged(ZoomEvent event);
}
