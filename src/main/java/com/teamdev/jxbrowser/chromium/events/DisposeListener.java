package com.teamdev.jxbrowser.chromium.events;

/**
 * Is told when a browser has been disposed.
 */
public interface DisposeListener {
    void onDisposed(DisposeEvent event);
}
