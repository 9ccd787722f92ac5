package com.teamdev.jxbrowser.chromium;

import java.awt.Rectangle;

/**
 * Shows the browser of a pop-up window.
 */
public interface PopupContainer {
    /**
     * Receives the pop-up's browser and the bounds the page asked for.
     */
    void insertBrowser(Browser browser, Rectangle initialBounds);
}
