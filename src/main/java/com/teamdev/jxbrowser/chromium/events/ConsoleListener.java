package com.teamdev.jxbrowser.chromium.events;

/**
 * Receives messages written to a page's console.
 */
public interface ConsoleListener {
    void onMessage(ConsoleEvent event);
}
