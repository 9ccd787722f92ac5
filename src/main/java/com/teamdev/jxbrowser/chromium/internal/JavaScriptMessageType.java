package com.teamdev.jxbrowser.chromium.internal;

/**
 * The kind of JavaScript dialog the engine asks for; the wire value is the ordinal.
 */
public enum JavaScriptMessageType {
    ALERT,
    CONFIRM,
    PROMPT,
    BEFORE_UNLOAD;

    /**
     * Reordering the constants changes the wire meaning; e.g. 3 gives BEFORE_UNLOAD and 4 throws.
     */
    public static JavaScriptMessageType from(int value) {
        JavaScriptMessageType[] types = values();
        if (value < 0 || value >= types.length) {
            throw new IllegalArgumentException("Unsupported message type: " + value);
        }
        return types[value];
    }
}
