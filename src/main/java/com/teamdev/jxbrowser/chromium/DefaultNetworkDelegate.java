package com.teamdev.jxbrowser.chromium;

import java.util.List;

/**
 * A NetworkDelegate that leaves every request as it is: it cancels authentication and allows
 * all cookies. Extend it to override only the callbacks you need.
 */
public class DefaultNetworkDelegate implements NetworkDelegate {
    /**
     * Empty callbacks leave the request unchanged.
     */
    public void onBeforeURLRequest(BeforeURLRequestParams parameters) {
    }

    public void onBeforeRedirect(BeforeRedirectParams parameters) {
    }

    public void onBeforeSendHeaders(BeforeSendHeadersParams parameters) {
    }

    public void onSendHeaders(SendHeadersParams parameters) {
    }

    public void onHeadersReceived(HeadersReceivedParams parameters) {
    }

    public void onResponseStarted(ResponseStartedParams parameters) {
    }

    public void onCompleted(RequestCompletedParams parameters) {
    }

    /**
     * False supplies no credentials, so the authentication is cancelled.
     */
    public boolean onAuthRequired(AuthRequiredParams parameters) {
        return false;
    }

    /**
     * True allows every cookie to be set; reading is allowed the same way below.
     */
    public boolean onCanSetCookies(String url, List<Cookie> cookies) {
        return true;
    }

    public boolean onCanGetCookies(String url, List<Cookie> cookies) {
        return true;
    }
}
