package com.teamdev.jxbrowser.chromium;

/**
 * What a file chooser asks for.
 */
public enum FileChooserMode {
    /**
     * The numbers are the engine's values and must stay unique, because valueOf(int) returns the
     * first match.
     */
    OPEN(0), OPEN_MULTIPLE(1), OPEN_FOLDER(2), SAVE(3);

    private final int value;

    FileChooserMode(int value) {
        this.value = value;
    }

    /**
     * Maps the engine's value to a mode; an unknown value throws IllegalArgumentException, which
     * answers the file chooser with no files.
     */
    public static FileChooserMode valueOf(int value) {
        for (FileChooserMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}
