package com.teamdev.jxbrowser.chromium;

/**
 * Maps each constant to its cancel flag.
 */
public enum PrintStatus {
    /**
     * The flags run against the names: CONTINUE reports true from isCancel and CANCEL reports
     * false.
     */
    CONTINUE(true),
    CANCEL(false);
    private final boolean cancel;

    PrintStatus(boolean cancel) {
        this.cancel = cancel;
    }

    public final boolean isCancel() {
        return cancel;
    }
}
