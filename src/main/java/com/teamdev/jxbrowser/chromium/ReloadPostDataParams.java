package com.teamdev.jxbrowser.chromium;

/**
 * Holds the parameters associated with reloading POST data.
 */
public final class ReloadPostDataParams {
    /**
     * Browser which loads POST data.
     */
    private final Browser browser;

    /**
     * Holds the browser asking whether to resend POST data on reload.
     */
    public ReloadPostDataParams(Browser browser) {
        this.browser = browser;
    }

    /**
     * This method gets browser which loads POST data.
     */
    public final Browser getBrowser() {
        return browser;
    }
}
