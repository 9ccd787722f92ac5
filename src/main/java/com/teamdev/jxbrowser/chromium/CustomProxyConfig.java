package com.teamdev.jxbrowser.chromium;

/**
 * Fixed proxy servers, e.g. {@code "http=foo:80;https=bar:80"} or {@code "foo:8080"}, and the
 * hosts that bypass them, e.g. {@code "localhost,*.example.com"}.
 */
public final class CustomProxyConfig extends ProxyConfig {
    private final String proxyRules;
    private final String exceptions;

    /**
     * @param proxyRules the proxy servers; cannot be null
     * @param exceptions the hosts that connect directly; null means none
     */
    public CustomProxyConfig(String proxyRules, String exceptions) {
        // Null rules are refused, but an empty string is stored as it is.
        if (proxyRules == null) {
            throw new IllegalArgumentException("The proxyRules parameter cannot be null.");
        }
        this.proxyRules = proxyRules;
        // Null is stored as an empty string, so getExceptions() never returns null.
        this.exceptions = exceptions == null ? "" : exceptions;
    }

    public String getProxyRules() {
        return proxyRules;
    }

    public String getExceptions() {
        return exceptions;
    }
}
