package com.teamdev.jxbrowser.chromium;

/**
 * Base of the proxy configurations a Browser can be created with: {@link DirectProxyConfig},
 * {@link AutoDetectProxyConfig}, {@link URLProxyConfig} and {@link CustomProxyConfig}.
 */
public abstract class ProxyConfig {
    /**
     * The package-private constructor means only classes in this package can extend ProxyConfig.
     */
    ProxyConfig() {
    }
}
