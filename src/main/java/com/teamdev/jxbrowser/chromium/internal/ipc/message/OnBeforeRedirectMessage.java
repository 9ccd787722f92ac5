/*
 * Holds the details of one redirect: the browser context id, the request URL and method, the
 * response code, and the redirect target in newLocation. No setters are declared, so the values
 * stay as the constructor gave them.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnBeforeRedirectMessage extends DataMessage {
    @MessageField
    private int browserContextId;
    @MessageField
    private String url;
    @MessageField
    private String method;
    @MessageField
    private int responseCode;
    @MessageField
    private String newLocation;

    /**
     * The ints stay 0 and the strings stay null.
     */
    public OnBeforeRedirectMessage(int uid) {
        super(uid);
    }

    public OnBeforeRedirectMessage(int uid,
                                   int browserContextId, String url, String method, int responseCode,
                                   String newLocation) {
        super(uid);
        this.browserContextId = browserContextId;
        this.url = url;
        this.method = method;
        this.responseCode = responseCode;
        this.newLocation = newLocation;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public String getNewLocation() {
        return newLocation;
    }

    public String getURL() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        // Strings print without quotes, so a null and the literal text null look the same in the
        // output.
        return "OnBeforeRedirectMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", browserContextId=" + browserContextId +
                ", url=" + url +
                ", method=" + method +
                ", responseCode=" + responseCode +
                ", newLocation=" + newLocation +
                '}';
    }
}
