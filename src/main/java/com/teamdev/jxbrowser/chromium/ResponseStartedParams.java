/*
 * Adds the HTTP response code to the URL and method of a request whose response has started.
 */
package com.teamdev.jxbrowser.chromium;

public final class ResponseStartedParams extends RequestParams {
    private final int responseCode;

    public ResponseStartedParams(String url, String method, int responseCode) {
        super(url, method);
        this.responseCode = responseCode;
    }

    public final int getResponseCode() {
        return responseCode;
    }
}
