package com.teamdev.jxbrowser.chromium.events;

/**
 * Receives status text changes of a browser.
 */
public interface StatusListener {
    void onStatusChange(StatusEvent event);
}
