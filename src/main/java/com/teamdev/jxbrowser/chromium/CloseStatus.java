package com.teamdev.jxbrowser.chromium;

/**
 * How a dialog was closed.
 */
public enum CloseStatus {
    OK, CANCEL;

    /**
     * Only OK counts as success; CANCEL is the other value.
     */
    public boolean isSuccess() {
        return this == OK;
    }
}
