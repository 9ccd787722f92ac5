/*
 * Gives each pop-up a container whose insertBrowser builds a JFrame around the browser's view
 * component on the Swing event thread. Listeners added on both sides tie the frame's title and
 * lifetime to the browser.
 */
package com.teamdev.jxbrowser.chromium;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The default {@link PopupHandler}: each pop-up opens in its own window, whose title follows the
 * page. Closing the window disposes the browser, and disposing the browser closes the window.
 */
public class DefaultPopupHandler implements PopupHandler {
    public PopupContainer handlePopup(PopupParams params) {
        return new PopupContainer() {
            public void insertBrowser(final Browser browser, final Rectangle initialBounds) {
                final PopupContainer container = this;
                // The frame is built later on the event thread, so insertBrowser returns before
                // the window exists.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JFrame frame = new JFrame();
                        frame.add(browser.getView().getComponent(), BorderLayout.CENTER);
                        // Null or empty bounds (zero width or height) give an 800×600 window
                        // centred on the screen.
                        if (initialBounds != null && !initialBounds.isEmpty()) {
                            frame.setBounds(initialBounds);
                        } else {
                            frame.setSize(800, 600);
                            frame.setLocationRelativeTo(null);
                        }
                        browser.addTitleListener(new FrameTitleListener(container, frame));
                        browser.addDisposeListener(new FrameDisposeListener(container, frame));
                        frame.addWindowListener(new BrowserCloseAdapter(container, browser));
                        frame.setVisible(true);
                    }
                });
            }
        };
    }
}
