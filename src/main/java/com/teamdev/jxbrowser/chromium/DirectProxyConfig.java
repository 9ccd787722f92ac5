package com.teamdev.jxbrowser.chromium;

/**
 * Connects to every host directly, without a proxy.
 */
public final class DirectProxyConfig extends ProxyConfig {
}
