// Stand-in for the engine process: picks the proxy of each request from a browser's proxy settings.
package engine;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnPACScriptErrorMessage;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * The proxy settings CreateBrowser carried: the system settings, direct, auto-detect (no
 * discovery on loopback, so direct), a PAC file URL (its FindProxyForURL run by Rhino with the
 * PAC helper functions; a script error is reported as OnPACScriptError and goes direct), or
 * fixed rules with bypass rules.
 */
final class Proxies extends ProxySelector {

    private static final int DIRECT = 1;
    private static final int PAC_URL = 3;
    private static final int CUSTOM = 4;
    private static final List<Proxy> NONE = Collections.singletonList(Proxy.NO_PROXY);
    /**
     * The helpers lack weekdayRange, dateRange, timeRange and the other PAC functions Chromium
     * defines, so a script that calls one throws and the request goes direct.
     */
    private static final String PAC_HELPERS = ""
            + "function isPlainHostName(h) { return h.indexOf('.') < 0; }\n"
            + "function dnsDomainIs(h, d) { return h.length >= d.length"
            + " && h.substring(h.length - d.length) == d; }\n"
            + "function localHostOrDomainIs(h, d) { return h == d || d.indexOf(h + '.') == 0; }\n"
            + "function dnsResolve(h) { try { return String(java.net.InetAddress.getByName(h)"
            + ".getHostAddress()); } catch (e) { return null; } }\n"
            + "function isResolvable(h) { return dnsResolve(h) != null; }\n"
            + "function myIpAddress() { return String(java.net.InetAddress.getLocalHost()"
            + ".getHostAddress()); }\n"
            + "function dnsDomainLevels(h) { return h.split('.').length - 1; }\n"
            + "function shExpMatch(s, p) { return new RegExp('^' + p.replace(/[.+^${}()|\\\\]/g,"
            + " '\\\\$&').replace(/\\*/g, '.*').replace(/\\?/g, '.') + '$').test(s); }\n"
            + "function isInNet(h, p, m) { var a = dnsResolve(h); if (!a) return false;"
            + " function n(x) { var q = x.split('.');"
            + " return ((q[0] << 24) | (q[1] << 16) | (q[2] << 8) | q[3]) >>> 0; }"
            + " return ((n(a) & n(m)) >>> 0) == ((n(p) & n(m)) >>> 0); }\n";

    private final int type;
    private final String rules;
    private final String bypass;
    private final String pacUrl;
    private final int contextId;
    private Scriptable pac;

    Proxies(CreateBrowserMessage msg) {
        type = msg.getProxyType();
        rules = msg.getProxyRules() == null ? "" : msg.getProxyRules();
        bypass = msg.getProxyBypassRules() == null ? "" : msg.getProxyBypassRules();
        pacUrl = msg.getProxyAutoConfigURL();
        contextId = msg.getBrowserContextId();
    }

    @Override
    public List<Proxy> select(URI uri) {
        // Settings of type 0 come from Java's default ProxySelector, which reads the proxy system
        // properties rather than the operating system's settings Chromium reads, unless
        // java.net.useSystemProxies is set.
        if (type == 0) {
            return ProxySelector.getDefault().select(uri);
        }
        if (type == CUSTOM && !bypassed(uri)) {
            return Collections.singletonList(forScheme(uri.getScheme()));
        }
        if (type == PAC_URL) {
            return Collections.singletonList(fromPac(uri));
        }
        return NONE;
    }

    /** Runs the PAC script's FindProxyForURL and takes the first of the proxies it lists. */
    private synchronized Proxy fromPac(URI uri) {
        Context cx = Context.enter();
        try {
            if (pac == null) {
                Scriptable scope = cx.initStandardObjects();
                cx.evaluateString(scope, PAC_HELPERS, "pac-helpers", 1, null);
                byte[] script = Loader.readAll(
                        new URL(pacUrl).openConnection(Proxy.NO_PROXY).getInputStream());
                cx.evaluateString(scope, new String(script, Charset.forName("UTF-8")), pacUrl, 1,
                        null);
                pac = scope;
            }
            Function find = (Function) pac.get("FindProxyForURL", pac);
            String found = Context.toString(find.call(cx, pac, pac,
                    new Object[]{uri.toString(), uri.getHost()}));
            // Only the first entry of the result is used, while Chromium falls back to the later
            // entries when a proxy fails.
            String[] first = found.split(";")[0].trim().split("\\s+");
            return first.length < 2 ? Proxy.NO_PROXY : proxy(first[1],
                    first[0].toUpperCase().startsWith("SOCKS") ? Proxy.Type.SOCKS
                                                               : Proxy.Type.HTTP);
        } catch (RhinoException e) {
            pacError(e.lineNumber(), e.details());
        } catch (Exception e) {
            pacError(0, e.toString());
        } finally {
            Context.exit();
        }
        return Proxy.NO_PROXY;
    }

    private void pacError(int line, String text) {
        Engine.log("PAC script " + pacUrl + " failed, going direct: " + text);
        if (Network.enabled(contextId, Network.PAC_SCRIPT_ERROR)) {
            Engine.main.send(new OnPACScriptErrorMessage(generate(), contextId, line, text));
        }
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
