/*
 * Carries the outcome of a finished request: the response code, a RequestStatus and a NetError,
 * along with the inherited URL and method.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.NetError;

public final class RequestCompletedParams extends RequestParams {
    private final int responseCode;
    private final RequestStatus status;
    private final NetError errorCode;

    /**
     * No argument is validated, so the status or error code may be null.
     */
    public RequestCompletedParams(String url, String method, int responseCode, RequestStatus status, NetError errorCode) {

        super(url, method);
        this.responseCode = responseCode;
        this.status = status;
        this.errorCode = errorCode;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final RequestStatus getStatus() {
        return status;
    }

    public final NetError getErrorCode() {
        return errorCode;
    }
}
