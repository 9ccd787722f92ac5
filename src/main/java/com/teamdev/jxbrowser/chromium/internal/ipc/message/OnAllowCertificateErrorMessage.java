/*
 * Carries a certificate error notification: a callback id, the URL, integer codes for the error
 * and the resource type, and the certificate as a string. No setters are declared, so only a
 * constructor fills the fields.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnAllowCertificateErrorMessage extends DataMessage {
    /**
     * Read through getCallbackID, whose capitalisation differs from this field name.
     */
    @MessageField
    private int callbackId;
    @MessageField
    private String url;
    @MessageField
    private int certError;
    @MessageField
    private int resourceType;
    @MessageField
    private String cert;

    /**
     * Leaves every field at its Java default: 0 for the ints, null for url and cert.
     */
    public OnAllowCertificateErrorMessage(int uid) {
        super(uid);
    }

    public OnAllowCertificateErrorMessage(int uid,
                                          int callbackId, String url, int certError, int resourceType, String cert) {
        super(uid);

        this.callbackId = callbackId;
        this.url = url;
        this.certError = certError;
        this.resourceType = resourceType;
        this.cert = cert;
    }

    public int getCallbackID() {
        return callbackId;
    }

    public String getURL() {
        return url;
    }

    public int getCertError() {
        return certError;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getCert() {
        return cert;
    }

    @Override
    public String toString() {
        // url and cert are wrapped in single quotes, so a null value prints as 'null'.
        return "OnAllowCertificateErrorMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", callbackId=" + callbackId +
                ", url='" + url + '\'' +
                ", certError=" + certError +
                ", resourceType=" + resourceType +
                ", cert='" + cert + '\'' +
                '}';
    }
}
