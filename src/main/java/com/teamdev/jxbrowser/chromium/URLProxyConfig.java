package com.teamdev.jxbrowser.chromium;

/**
 * This class specifies PAC file URL address.
 */
public final class URLProxyConfig extends ProxyConfig {
    /**
     * The URL address of the Proxy Auto-Configuration file location.
     */
    private final String proxyAutoConfigFileURL;

    /**
     * Creates an instance of {@link URLProxyConfig}.
     *
     * @param proxyAutoConfigFileURL the URL address of the Proxy Auto-Configuration file location; cannot be null
     */
    public URLProxyConfig(String proxyAutoConfigFileURL) {
        if (proxyAutoConfigFileURL == null) {
            throw new IllegalArgumentException("The proxyAutoConfigFileURL parameter cannot be null.");
        }

        // Only null is rejected; an empty string is kept as given.
        this.proxyAutoConfigFileURL = proxyAutoConfigFileURL;
    }

    /**
     * Gets the URL address of the Proxy Auto-Configuration file location.
     *
     * @return the URL address of the Proxy Auto-Configuration file location.
     */
    public final String getProxyAutoConfigFileURL() {
        return proxyAutoConfigFileURL;
    }
}
