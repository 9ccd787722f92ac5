/*
 * Carries a yes-or-no answer to a certificate-error prompt back to the engine, tied to the
 * callbackId that the prompt came with. The uid-only constructor leaves callbackId 0 and allow
 * false, and the three-argument constructor sets both fields.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Answers OnAllowCertificateErrorMessage: whether to proceed despite the certificate error.
 */
public class AllowCertificateErrorMessage extends DataMessage {
    @MessageField
    private int callbackId;
    @MessageField
    private boolean allow;

    public AllowCertificateErrorMessage(int uid) {
        super(uid);
    }

    public AllowCertificateErrorMessage(int uid, int callbackId, boolean allow) {
        super(uid);
        this.callbackId = callbackId;
        this.allow = allow;
    }

    public boolean isAllow() {
        return allow;
    }

    @Override
    public String toString() {
        return "AllowCertificateErrorMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", callbackId=" + callbackId +
               ", allow=" + allow +
               '}';
    }
}
