/*
 * Converts each proxy config kind to ProxyParams and checks the rules, bypass rules and PAC URL
 * carried over, and that the four kinds give four distinct proxy types.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.AutoDetectProxyConfig;
import com.teamdev.jxbrowser.chromium.CustomProxyConfig;
import com.teamdev.jxbrowser.chromium.DirectProxyConfig;
import com.teamdev.jxbrowser.chromium.URLProxyConfig;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;

/**
 * Each proxy config kind reaches CreateBrowser as its own type with its own fields.
 */
public class ProxyParamsTest {

    @Test
    public void eachKindGivesItsTypeAndFields() {
        ProxyParams custom = ProxyParams.from(new CustomProxyConfig("http=proxy:8080", "localhost"));
        assertEquals("http=proxy:8080", custom.getProxyRules());
        assertEquals("localhost", custom.getProxyBypassRules());

        ProxyParams pac = ProxyParams.from(new URLProxyConfig("http://host/proxy.pac"));
        assertEquals("http://host/proxy.pac", pac.getProxyAutoConfigURL());

        // The set holds one entry per distinct type, so a size of 4 shows that no two kinds share
        // a type.
        Set<Object> types = new HashSet<Object>();
        types.add(custom.getProxyType());
        types.add(pac.getProxyType());
        types.add(ProxyParams.from(new DirectProxyConfig()).getProxyType());
        types.add(ProxyParams.from(new AutoDetectProxyConfig()).getProxyType());
        assertEquals(4, types.size());
        // A null config still yields a ProxyParams object.
        assertNotNull(ProxyParams.from(null));
    }
}
