package com.teamdev.jxbrowser.chromium;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the parameters of a file chooser; the handler adds the chosen paths to
 * {@link #getSelectedFiles()}.
 */
public final class FileChooserParams {
    private final Browser browser;
    private final FileChooserMode mode;
    /**
     * Created empty with the params and never replaced, so handlers add to this list rather than
     * set it.
     */
    private final List<String> selectedFiles = new ArrayList<String>();

    public FileChooserParams(Browser browser, FileChooserMode mode) {
        this.browser = browser;
        this.mode = mode;
    }

    public Browser getBrowser() {
        return browser;
    }

    public FileChooserMode getMode() {
        return mode;
    }

    /**
     * Returns the live list of chosen file paths, empty at first.
     */
    public List<String> getSelectedFiles() {
        return selectedFiles;
    }
}
