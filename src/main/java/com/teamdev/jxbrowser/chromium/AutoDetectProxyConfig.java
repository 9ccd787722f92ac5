package com.teamdev.jxbrowser.chromium;

/**
 * Detects the proxy settings automatically (WPAD).
 */
public final class AutoDetectProxyConfig extends ProxyConfig {
}
