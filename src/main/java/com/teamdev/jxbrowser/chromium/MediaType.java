package com.teamdev.jxbrowser.chromium;

/**
 * The kind of element under a context menu.
 */
public enum MediaType {
    /**
     * The numbers 0 to 6 are the engine's values, and valueOf(int) matches on them.
     */
    NONE(0), IMAGE(1), VIDEO(2), AUDIO(3), CANVAS(4), FILE(5), PLUGIN(6);

    private final int value;

    MediaType(int value) {
        this.value = value;
    }

    /**
     * Maps the engine's value to a type; an unknown value gives NONE, so the menu is still shown.
     */
    public static MediaType valueOf(int value) {
        for (MediaType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
