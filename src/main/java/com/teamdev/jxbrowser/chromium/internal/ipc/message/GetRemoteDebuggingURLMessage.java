/*
 * Holds one string, the debugging URL, set by the two-argument constructor and returned unchanged.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the remote debugging URL of the browser.
 */
public class GetRemoteDebuggingURLMessage extends DataMessage {
    @MessageField
    private String remoteDebuggingURL;

    /**
     * Leaves the URL null until a message is built with the two-argument form.
     */
    public GetRemoteDebuggingURLMessage(int uid) {
        super(uid);
    }

    public GetRemoteDebuggingURLMessage(int uid, String remoteDebuggingURL) {
        super(uid);
        this.remoteDebuggingURL = remoteDebuggingURL;
    }

    public String getRemoteDebuggingURL() {
        return remoteDebuggingURL;
    }

    @Override
    public String toString() {
        // The URL is quoted, so null prints as remoteDebuggingURL='null'.
        return "GetRemoteDebuggingURLMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", remoteDebuggingURL='" + remoteDebuggingURL + '\'' +
               '}';
    }
}
