/*
 * Flattens a proxy config object into an immutable record: a type code plus three strings, with
 * the type chosen by instanceof tests in a fixed order. Strings the chosen type does not use are
 * set to empty strings, never null.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.AutoDetectProxyConfig;
import com.teamdev.jxbrowser.chromium.CustomProxyConfig;
import com.teamdev.jxbrowser.chromium.DirectProxyConfig;
import com.teamdev.jxbrowser.chromium.ProxyConfig;
import com.teamdev.jxbrowser.chromium.URLProxyConfig;

/**
 * A {@link ProxyConfig} in the form CreateBrowserMessage carries it. Proxy types: 0 the system
 * settings (no config given), 1 direct, 2 auto-detect, 3 a PAC file URL, 4 fixed proxy rules.
 */
public final class ProxyParams {

    private static final int SYSTEM = 0;
    private static final int DIRECT = 1;
    private static final int AUTO_DETECT = 2;
    private static final int PAC_URL = 3;
    private static final int CUSTOM = 4;

    private final int proxyType;
    private final String proxyRules;
    private final String proxyBypassRules;
    private final String proxyAutoConfigURL;

    private ProxyParams(int proxyType, String proxyRules, String proxyBypassRules,
                        String proxyAutoConfigURL) {
        this.proxyType = proxyType;
        this.proxyRules = proxyRules;
        this.proxyBypassRules = proxyBypassRules;
        this.proxyAutoConfigURL = proxyAutoConfigURL;
    }

    /**
     * @param config the proxy config, or null for the system settings
     */
    public static ProxyParams from(ProxyConfig config) {
        // The tests run in order, so a config that is an instance of more than one of these
        // classes gets the first matching type.
        if (config instanceof DirectProxyConfig) {
            return new ProxyParams(DIRECT, "", "", "");
        }
        if (config instanceof AutoDetectProxyConfig) {
            return new ProxyParams(AUTO_DETECT, "", "", "");
        }
        if (config instanceof URLProxyConfig) {
            return new ProxyParams(PAC_URL, "", "",
                    ((URLProxyConfig) config).getProxyAutoConfigFileURL());
        }
        // The custom config's exceptions travel as the bypass rules. Both rule strings are passed
        // on as the config returns them, without checking.
        if (config instanceof CustomProxyConfig) {
            CustomProxyConfig custom = (CustomProxyConfig) config;
            return new ProxyParams(CUSTOM, custom.getProxyRules(), custom.getExceptions(), "");
        }
        // A null config fails every instanceof test and lands here, as does any other ProxyConfig
        // subclass. Both cases give type 0 with all three strings empty.
        return new ProxyParams(SYSTEM, "", "", "");
    }

    /**
     * Always one of the five codes 0 to 4 set by from.
     */
    public int getProxyType() {
        return proxyType;
    }

    public String getProxyRules() {
        return proxyRules;
    }

    public String getProxyBypassRules() {
        return proxyBypassRules;
    }

    public String getProxyAutoConfigURL() {
        return proxyAutoConfigURL;
    }
}
