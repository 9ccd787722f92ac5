package com.teamdev.jxbrowser.chromium.events;

/**
 * Is told when a print job has finished.
 */
public interface PrintJobListener {
    void onPrintingDone(PrintJobEvent event);
}
