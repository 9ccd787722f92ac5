/*
 * Declares one callback per stage of a URL request, each taking a params object for that stage.
 * Authentication and cookie reading and writing are answered with a boolean.
 */
package com.teamdev.jxbrowser.chromium;

import java.util.List;

public interface NetworkDelegate {
    void onBeforeURLRequest(BeforeURLRequestParams parameters);

    void onBeforeRedirect(BeforeRedirectParams parameters);

    void onBeforeSendHeaders(BeforeSendHeadersParams parameters);

    void onSendHeaders(SendHeadersParams parameters);

    void onHeadersReceived(HeadersReceivedParams parameters);

    void onResponseStarted(ResponseStartedParams parameters);

    void onCompleted(RequestCompletedParams parameters);

    boolean onAuthRequired(AuthRequiredParams parameters);

    /**
     * Both cookie callbacks receive the request URL together with the list of cookies involved.
     */
    boolean onCanSetCookies(String url, List<Cookie> cookies);

    boolean onCanGetCookies(String url, List<Cookie> cookies);
}
