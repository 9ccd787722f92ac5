/*
 * Adds the HTTP headers being sent to the URL and method of a request.
 */
package com.teamdev.jxbrowser.chromium;

public final class SendHeadersParams extends RequestParams {
    private final HttpHeaders headers;

    public SendHeadersParams(String url, String method, HttpHeaders headers) {
        super(url, method);
        this.headers = headers;
    }

    public final HttpHeaders getHeaders() {
        return headers;
    }
}
