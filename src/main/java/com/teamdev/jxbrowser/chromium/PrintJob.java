/*
 * Pairs fixed print settings with an ordered list of PrintJobListener objects that can be added
 * and removed.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.PrintJobListener;

import java.util.ArrayList;
import java.util.List;

public class PrintJob {
    private final PrintSettings printSettings;
    private final List<PrintJobListener> listeners;

    public PrintJob(PrintSettings printSettings) {
        this.printSettings = printSettings;
        listeners = new ArrayList<PrintJobListener>();
    }

    public PrintSettings getPrintSettings() {
        return printSettings;
    }

    public void addPrintJobListener(PrintJobListener listener) {
        // Duplicates are found with equals, so adding the same listener twice keeps only one
        // entry. A null listener can be stored once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePrintJobListener(PrintJobListener listener) {
        listeners.remove(listener);
    }

    public List<PrintJobListener> getPrintJobListeners() {
        // Returns a copy, so a caller can loop over it while listeners are added or removed.
        return new ArrayList<PrintJobListener>(listeners);
    }
}
