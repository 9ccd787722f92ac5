package com.teamdev.jxbrowser.chromium;

import java.awt.event.KeyEvent;

/**
 * Decides which key events a BrowserView passes on to the browser.
 */
public interface KeyFilter {
    /**
     * @return true to drop the event
     */
    boolean filter(KeyEvent event);
}
