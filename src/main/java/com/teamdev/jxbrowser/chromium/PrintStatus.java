/*
 * A print decision with two values, where isCancel is true only for CANCEL.
 */
package com.teamdev.jxbrowser.chromium;

public enum PrintStatus {
    CONTINUE(false),
    CANCEL(true);
    private final boolean cancel;

    PrintStatus(boolean cancel) {
        this.cancel = cancel;
    }

    public final boolean isCancel() {
        return cancel;
    }
}
