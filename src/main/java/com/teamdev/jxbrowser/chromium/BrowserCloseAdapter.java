/*
 * Disposes the wrapped Browser as soon as the user starts closing the window this adapter listens
 * to, so the browser's lifetime follows that window.
 */
package com.teamdev.jxbrowser.chromium;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class BrowserCloseAdapter extends WindowAdapter {
    private Browser browser;

    BrowserCloseAdapter(PopupContainer owner, Browser browser) {
        this.browser = browser;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
        this.browser.dispose();
    }
}
