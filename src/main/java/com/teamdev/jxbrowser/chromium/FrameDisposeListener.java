/*
 * Closes a Swing frame when the browser it shows reports that it was disposed, first hiding the
 * frame and then releasing its window resources.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

final class FrameDisposeListener implements DisposeListener {
    final JFrame frame;

    FrameDisposeListener(PopupContainer owner, JFrame frame) {
        this.frame = frame;
    }

    public final void onDisposed(DisposeEvent event) {
        // The frame is changed on the Swing event dispatch thread, whatever thread delivered the
        // dispose event.
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                frame.setVisible(false);
                frame.dispose();
            }
        });
    }
}
