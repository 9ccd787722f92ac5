package com.teamdev.jxbrowser.chromium;

/**
 * Holds the parameters of a JavaScript alert or confirmation dialog.
 */
public class DialogParams {
    private final Browser browser;
    /**
     * url is used only by toString; no getter returns it.
     */
    private final String url;
    private final String message;

    /**
     * Values are stored as given; none of them is checked for null.
     */
    public DialogParams(Browser browser, String url, String message) {
        this.browser = browser;
        this.url = url;
        this.message = message;
    }

    /**
     * Returns the browser that asks for the dialog.
     */
    public final Browser getBrowser() {
        return browser;
    }

    /**
     * Returns the text the dialog shows.
     */
    public final String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Leaves out the browser and shows only the url and message.
        return "DialogParams{" +
                "url='" + url + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
