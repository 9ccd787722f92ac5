package com.teamdev.jxbrowser.chromium;

/**
 * Response headers that were received for a request; changes to them are sent back.
 */
public final class HeadersReceivedParams extends RequestParams {
    private final HttpHeaders headers;

    public HeadersReceivedParams(String url, String method, HttpHeaders headers) {
        super(url, method);
        this.headers = headers;
    }

    /**
     * Returns the same HttpHeaders on each call; changes made to it are the ones sent back.
     */
    public final HttpHeaders getHeaders() {
        return headers;
    }
}
