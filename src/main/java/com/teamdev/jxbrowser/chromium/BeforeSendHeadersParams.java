package com.teamdev.jxbrowser.chromium;

/**
 * Encapsulates the headers of request.
 *
 */
public final class BeforeSendHeadersParams extends RequestParams {

    /**
     * The same HttpHeaders reference that was passed in. The getter returns it without copying.
     */
    private final HttpHeaders headers;

    public BeforeSendHeadersParams(String url, String method, HttpHeaders headers) {
        super(url, method);
        this.headers = headers;
    }

    /**
     * Returns HTTP headers of request in question.
     *
     * @return HTTP headers of request in question.
     */
    public final HttpHeaders getHeaders() {
        return headers;
    }
}
