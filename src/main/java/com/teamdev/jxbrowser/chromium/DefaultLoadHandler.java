package com.teamdev.jxbrowser.chromium;

/**
 * The default {@link LoadHandler}: every load and back/forward navigation goes ahead, and a load
 * with a certificate error is cancelled.
 */
public class DefaultLoadHandler implements LoadHandler {
    /**
     * False lets every load go ahead.
     */
    public boolean onLoad(LoadParams params) {
        return false;
    }

    public boolean canNavigateOnBackspace() {
        return true;
    }

    /**
     * True refuses the certificate, so the load is cancelled.
     */
    public boolean onCertificateError(CertificateErrorParams params) {
        return true;
    }
}
