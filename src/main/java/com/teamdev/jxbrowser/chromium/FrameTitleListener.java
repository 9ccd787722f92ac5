/*
 * Copies a browser's title changes onto a Swing frame's title bar.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.TitleEvent;
import com.teamdev.jxbrowser.chromium.events.TitleListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

final class FrameTitleListener implements TitleListener {
    final JFrame frame;

    FrameTitleListener(PopupContainer owner, JFrame frame) {
        this.frame = frame;
    }

    public final void onTitleChange(TitleEvent event) {
        // The update runs later on the event dispatch thread and reads the title from the captured
        // event at that time.
        SwingUtilities.invokeLater(new Runnable() {
            public final void run() {
                frame.setTitle(event.getTitle());
            }
        });
    }
}
