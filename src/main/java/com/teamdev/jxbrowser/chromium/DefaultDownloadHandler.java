package com.teamdev.jxbrowser.chromium;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * The default {@link DownloadHandler}: asks the user where to save the file with a Swing file
 * chooser; a closed chooser refuses the download.
 */
public class DefaultDownloadHandler implements DownloadHandler {
    public boolean allowDownload(final DownloadItem download) {
        // A one-element array lets the anonymous Runnable hand the choice back.
        final File[] chosen = new File[1];
        Runnable ask = new Runnable() {
            public void run() {
                JFileChooser chooser = new JFileChooser();
                // The chooser starts on the engine's suggested destination.
                chooser.setSelectedFile(download.getDestinationFile());
                if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                    chosen[0] = chooser.getSelectedFile();
                }
            }
        };
        // invokeAndWait cannot be called on the event thread, so the chooser runs directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            ask.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(ask);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (chosen[0] == null) {
            return false;
        }
        // Only an approved choice replaces the destination.
        download.setDestinationFile(chosen[0]);
        return true;
    }
}
