package com.teamdev.jxbrowser.chromium;

/**
 * A URL to load, with optional form data that is then POSTed as
 * {@code application/x-www-form-urlencoded} (UTF-8).
 */
public final class LoadURLParams {
    private final String url;
    private final String postData;

    /**
     * @param postData the encoded form data, e.g. {@code "a=1&b=2"}; null loads the URL with GET
     */
    public LoadURLParams(String url, String postData) {
        // Neither value is checked; getPostData() returns null for a GET load.
        this.url = url;
        this.postData = postData;
    }

    public String getURL() {
        return url;
    }

    public String getPostData() {
        return postData;
    }
}
