package com.teamdev.jxbrowser.chromium;

/**
 * Holds the parameters associated with showing a javascript confirmation dialog about to unload the page.
 */
public final class UnloadDialogParams {
    /**
     * The message which will be shown in the dialog message.
     */
    private final String message;

    /**
     * The browser instance that requested to show the dialog.
     */
    private final Browser browser;

    /**
     * Indicates whether leaving the page will reload it.
     */
    private final boolean reload;

    /**
     * The constructor takes the browser first and then the message, while the fields are declared
     * the other way round.
     */
    public UnloadDialogParams(Browser browser, String message, boolean reload) {
        this.browser = browser;
        this.message = message;
        this.reload = reload;
    }

    /**
     * This method gets the browser instance that requested to show the dialog.
     *
     * @return browser that requested to show this dialog
     */
    public final Browser getBrowser() {
        return browser;
    }

    /**
     * This method gets a message which will be shown in the dialog message.
     *
     * @return dialog message.
     */
    public final String getMessage() {
        return message;
    }

    /**
     * This methods indicates whether leaving the page will reload it.
     *
     * @return {@code true} if leaving the page from the web page will reload it
     */
    public final boolean isReload() {
        return reload;
    }

    @Override
    public final String toString() {
        // Leaves out the browser, so the output shows only the message and the reload flag.
        return "UnloadDialogParams{" +
                "message='" + message + '\'' +
                ", isReload=" + reload +
                '}';
    }
}
