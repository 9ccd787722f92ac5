package com.teamdev.jxbrowser.chromium;

/**
 * Holds the parameters of a pop-up window a page asks for.
 */
public final class PopupParams {
    private final Browser browser;
    private final String frameName;
    private final String targetURL;

    public PopupParams(Browser browser, String frameName, String targetURL) {
        this.browser = browser;
        this.frameName = frameName;
        this.targetURL = targetURL;
    }

    public String getTargetURL() {
        return targetURL;
    }
}
