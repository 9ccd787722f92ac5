/*
 * Base for per-stage request parameters. The method is fixed at construction, and the URL can only
 * be changed by subclasses through the protected setURL.
 */
package com.teamdev.jxbrowser.chromium;

public abstract class RequestParams {
    private String url;
    private final String method;

    protected RequestParams(String url, String method) {
        this.url = url;
        this.method = method;
    }

    protected void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public String getMethod() {
        return method;
    }
}
