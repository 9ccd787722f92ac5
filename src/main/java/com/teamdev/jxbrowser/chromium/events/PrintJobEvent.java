package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.EventObject;

/**
 * A print job has finished, successfully or not; the source is the browser.
 */
public final class PrintJobEvent extends EventObject {
    private final boolean success;

    public PrintJobEvent(Browser browser, boolean success) {
        super(browser);
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
