/*
 * Immutable bundle that describes a certificate error on a request: the request URL, the
 * certificate, the resource type and the NetError code, all set once by the constructor and
 * returned as given.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.NetError;

public final class CertificateErrorParams {

    private final String requestURL;
    private final Certificate certificate;
    private final ResourceType resourceType;
    private final NetError certificateError;

    public CertificateErrorParams(String requestURL, Certificate certificate, ResourceType resourceType, NetError certificateError) {
        this.requestURL = requestURL;
        this.certificate = certificate;
        this.resourceType = resourceType;
        this.certificateError = certificateError;
    }

    public final String getRequestURL() {
        return requestURL;
    }

    public final ResourceType getResourceType() {
        return resourceType;
    }

    public final NetError getCertificateError() {
        return certificateError;
    }

    /**
     * Returns the same Certificate instance that was passed to the constructor.
     */
    public final Certificate getCertificate() {
        return certificate;
    }
}
