package com.teamdev.jxbrowser.chromium;

/**
 * How a page is saved: as HTML with its resources in a folder, or as one MHTML file.
 */
public enum SavePageType {
    /**
     * These numbers are what the engine receives and are not ordinals, so reordering the constants
     * leaves them unchanged.
     */
    HTML_COMPLETE(1), MHTML(2);

    private final int value;

    SavePageType(int value) {
        this.value = value;
    }

    /**
     * Returns the value sent to the engine.
     */
    public int getValue() {
        return value;
    }
}
