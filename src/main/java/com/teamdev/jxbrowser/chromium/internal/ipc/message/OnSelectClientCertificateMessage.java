/*
 * Data message for choosing a client certificate. It holds a dialog id, whether the request is for
 * a proxy, a host and port string, and authorities and certificates each carried as one String.
 * There are no setters; values come from the full constructor or stay at their defaults.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnSelectClientCertificateMessage extends DataMessage {
    @MessageField
    private int dialogId;
    @MessageField
    private boolean isProxy;
    /**
     * Host and port travel together in one String; no separate port field exists here.
     */
    @MessageField
    private String hostPort;
    @MessageField
    private String authorities;
    /**
     * The certificates are a single String that this class neither splits nor validates.
     */
    @MessageField
    private String certificates;

    public OnSelectClientCertificateMessage(int uid) {
        super(uid);
    }

    public OnSelectClientCertificateMessage(int uid, int dialogId, boolean isProxy, String hostPort,
                                            String authorities, String certificates) {
        super(uid);
        this.dialogId = dialogId;
        this.isProxy = isProxy;
        this.hostPort = hostPort;
        this.authorities = authorities;
        this.certificates = certificates;
    }

    public int getDialogID() {
        return dialogId;
    }

    public boolean isProxy() {
        return isProxy;
    }

    public String getHostPort() {
        return hostPort;
    }

    public String getAuthorities() {
        return authorities;
    }

    public String getCertificates() {
        return certificates;
    }

    /**
     * The three strings print in single quotes.
     */
    @Override
    public String toString() {
        return "OnSelectClientCertificateMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", dialogId=" + dialogId +
               ", isProxy=" + isProxy +
               ", hostPort='" + hostPort + '\'' +
               ", authorities='" + authorities + '\'' +
               ", certificates='" + certificates + '\'' +
               '}';
    }
}
