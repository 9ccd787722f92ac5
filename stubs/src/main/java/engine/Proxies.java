// Stand-in for the engine process: picks the proxy of each request from a browser's proxy settings.
package engine;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The proxy settings CreateBrowser carried: the system settings, direct, auto-detect (no
 * discovery on loopback, so direct), a PAC file URL, or fixed rules with bypass rules.
 */
final class Proxies extends ProxySelector {

    private static final int DIRECT = 1;
    private static final int PAC_URL = 3;
    private static final int CUSTOM = 4;
    private static final List<Proxy> NONE = Collections.singletonList(Proxy.NO_PROXY);

    private final int type;
    private final String rules;
    private final String bypass;
    private final String pacUrl;

    Proxies(CreateBrowserMessage msg) {
        type = msg.getProxyType();
        rules = msg.getProxyRules() == null ? "" : msg.getProxyRules();
        bypass = msg.getProxyBypassRules() == null ? "" : msg.getProxyBypassRules();
        pacUrl = msg.getProxyAutoConfigURL();
    }

    @Override
    public List<Proxy> select(URI uri) {
        if (type == 0) {
            return ProxySelector.getDefault().select(uri);
        }
        if (type == CUSTOM && !bypassed(uri)) {
            return Collections.singletonList(forScheme(uri.getScheme()));
        }
        if (type == PAC_URL) {
            Engine.log("PAC scripts are not evaluated, going direct: " + pacUrl);
        }
        return NONE;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException e) {
    }

    /**
     * Rules are "host:port" for every scheme or "scheme=host:port;..." ("socks=" serves schemes
     * without their own entry); a value is a comma list whose first entry is used.
     */
    private Proxy forScheme(String scheme) {
        Proxy fallback = Proxy.NO_PROXY;
        for (String part : rules.split(";")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? "" : part.substring(0, eq).trim();
            String value = part.substring(eq + 1).trim();
            if (value.isEmpty()) {
                continue;
            }
            if (eq < 0 || key.equals(scheme)) {
                return proxy(value, Proxy.Type.HTTP);
            }
            if (key.equals("socks")) {
                fallback = proxy(value, Proxy.Type.SOCKS);
            }
        }
        return fallback;
    }

    private static Proxy proxy(String value, Proxy.Type type) {
        String server = value.split(",")[0].trim();
        int scheme = server.indexOf("://");
        if (scheme >= 0) {
            String name = server.substring(0, scheme).toLowerCase();
            if (name.equals("direct")) {
                return Proxy.NO_PROXY;
            }
            type = name.startsWith("socks") ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
            server = server.substring(scheme + 3);
        }
        int colon = server.lastIndexOf(':');
        int port = type == Proxy.Type.SOCKS ? 1080 : 80;
        if (colon > 0 && !server.endsWith("]")) {
            port = Integer.parseInt(server.substring(colon + 1));
            server = server.substring(0, colon);
        }
        return new Proxy(type, InetSocketAddress.createUnresolved(server, port));
    }

    /**
     * Bypass rules, split by commas or semicolons: "<local>" (names without a dot), or
     * "[scheme://]host-pattern[:port]" where "*" is a wildcard and ".domain" means "*.domain".
     */
    private boolean bypassed(URI uri) {
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        for (String rule : bypass.toLowerCase().split("[,;]")) {
            rule = rule.trim();
            if (rule.equals("<local>")) {
                if (!host.contains(".") && !host.contains(":")) {
                    return true;
                }
                continue;
            }
            int scheme = rule.indexOf("://");
            if (scheme >= 0) {
                if (!rule.substring(0, scheme).equals(uri.getScheme())) {
                    continue;
                }
                rule = rule.substring(scheme + 3);
            }
            int colon = rule.lastIndexOf(':');
            if (colon > 0 && rule.indexOf(']') < colon) {
                int port = uri.getPort() >= 0 ? uri.getPort()
                           : "https".equals(uri.getScheme()) ? 443 : 80;
                if (!rule.substring(colon + 1).equals(String.valueOf(port))) {
                    continue;
                }
                rule = rule.substring(0, colon);
            }
            if (rule.startsWith(".")) {
                rule = "*" + rule;
            }
            if (!rule.isEmpty() && host.matches(rule.replace(".", "\\.").replace("*", ".*"))) {
                return true;
            }
        }
        return false;
    }
}
