/*
 * Selection handling when a find operation stops, each choice tied to an integer code returned by
 * getValue.
 */
package com.teamdev.jxbrowser.chromium;

public enum StopFindAction {
    CLEAR_SELECTION(0),
    KEEP_SELECTION(1);

    private final int value;

    StopFindAction(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
