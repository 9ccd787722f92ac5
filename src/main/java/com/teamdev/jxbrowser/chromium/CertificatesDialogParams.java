/*
 * Carries a certificate choice for a host and port: the browser, the proxy flag, and the offered
 * certificates, plus a selection that starts null and accepts only an entry of the offered list.
 */
package com.teamdev.jxbrowser.chromium;

import java.util.ArrayList;
import java.util.List;

public final class CertificatesDialogParams {

    private final Browser browser;
    private final boolean proxy;
    private final HostPortPair hostPortPair;
    private final List<Certificate> certificates;
    private Certificate selectedCertificate;

    public CertificatesDialogParams(Browser browser, boolean proxy, HostPortPair hostPortPair, List<Certificate> certificates) {
        this.browser = browser;
        this.proxy = proxy;
        this.hostPortPair = hostPortPair;
        this.certificates = certificates;
    }

    public final Browser getBrowser() {
        return browser;
    }

    public final boolean isProxy() {
        return proxy;
    }

    public final HostPortPair getHostPortPair() {
        return hostPortPair;
    }

    public final List<Certificate> getCertificates() {
        // Returns a new list on each call, so adding to or removing from it leaves the candidates
        // checked by setSelectedCertificate unchanged.
        return new ArrayList<Certificate>(certificates);
    }

    public final Certificate getSelectedCertificate() {
        return selectedCertificate;
    }

    public final void setSelectedCertificate(Certificate selectedCertificate) {
        // Relies on contains, which uses equals; Certificate does not override equals, so only an
        // instance from the list passes.
        if (!certificates.contains(selectedCertificate)) {
            throw new IllegalArgumentException("Wrong certificate.");
        }

        this.selectedCertificate = selectedCertificate;
    }
}
