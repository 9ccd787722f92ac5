package com.teamdev.jxbrowser.chromium;

/**
 * Encapsulates redirection details.
 *
 */
public final class BeforeRedirectParams extends RequestParams {

    /**
     * The redirect status code, exactly as passed to the constructor. No range is checked.
     */
    private final int responseCode;

    private final String newURL;

    /**
     * The URL of the request being redirected goes to RequestParams as the current URL. The target
     * of the redirect is kept separately in newURL.
     */
    public BeforeRedirectParams(String currentURL, String method, int responseCode, String newURL) {
        super(currentURL, method);
        this.responseCode = responseCode;
        this.newURL = newURL;
    }

    /**
     * Returns the status code of redirection.
     *
     * @return The status code of redirection.
     */
    public final int getResponseCode() {
        return responseCode;
    }

    /**
     * Returns a new location of the redirect.
     *
     * @return A new location of the redirect.
     */
    public final String getNewURL() {
        return newURL;
    }
}
