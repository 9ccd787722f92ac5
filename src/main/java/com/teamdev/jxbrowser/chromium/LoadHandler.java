package com.teamdev.jxbrowser.chromium;

/**
 * Decides about loads: a true result cancels the load or refuses the certificate.
 */
public interface LoadHandler {
    boolean onLoad(LoadParams params);

    /**
     * Tells whether a back or forward navigation may go ahead.
     */
    boolean canNavigateOnBackspace();

    boolean onCertificateError(CertificateErrorParams params);
}
