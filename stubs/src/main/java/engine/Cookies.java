// Stand-in for the engine process: the cookie store of each data folder.
package engine;

import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.internal.CookieImpl;
import com.teamdev.jxbrowser.chromium.internal.CookieParser;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ModifyCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCanGetCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCanSetCookiesMessage;

import java.io.File;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * Cookies per data folder: responses' Set-Cookie adds to them, requests send the matching ones,
 * and the CookieStorage messages read and change them. Cookies that outlive the session are
 * kept in the folder's "Cookies" file, one per line in the wire's cookie text. Host-only cookies
 * carry the host as domain, domain cookies a leading dot.
 */
final class Cookies implements Engine.Handler {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Map<String, List<Cookie>> stores = new HashMap<String, List<Cookie>>();

    static void register() {
        Cookies cookies = new Cookies();
        Engine.on(MessageType.GetCookies, cookies);
        Engine.on(MessageType.ModifyCookies, cookies);
        Engine.on(MessageType.FlushCookies, cookies);
    }

    public void handle(Browser b, Message message) throws Exception {
        if (message instanceof GetCookiesMessage) {
            String url = ((GetCookiesMessage) message).getURL();
            List<Cookie> found = url == null || url.isEmpty() ? all(b) : matching(b, new URL(url));
            b.channel.send(new GetCookiesMessage(message.getUID(), url, text(found)));
        } else if (message instanceof ModifyCookiesMessage) {
            b.channel.send(modify(b, (ModifyCookiesMessage) message));
        } else {
            synchronized (Cookies.class) {
                save(b);
            }
            b.channel.send(message);
        }
    }

    /**
     * The Cookie header of a request, or null if none match or the delegates refuse them; for a
     * script, HttpOnly cookies are left out.
     */
    static String header(Browser b, URL url, boolean script) throws IOException {
        List<Cookie> cookies = matching(b, url);
        for (Iterator<Cookie> i = cookies.iterator(); script && i.hasNext(); ) {
            if (i.next().isHTTPOnly()) {
                i.remove();
            }
        }
        if (cookies.isEmpty() || !Network.cookiesAllowed(new OnCanGetCookiesMessage(generate(),
                url.toString(), text(cookies), true))) {
            return null;
        }
        StringBuilder header = new StringBuilder();
        // Cookies go into the header in store order; Chromium sorts them, longer paths first.
        for (Cookie cookie : cookies) {
            header.append(header.length() == 0 ? "" : "; ").append(cookie.getName()).append('=')
                  .append(cookie.getValue());
        }
        return header.toString();
    }

    /** Stores the cookies a response sets, unless the delegates refuse them. */
    static void received(Browser b, URL url, List<String> setCookies) throws IOException {
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (String setCookie : setCookies) {
            try {
                for (HttpCookie parsed : HttpCookie.parse("Set-Cookie:" + setCookie)) {
                    String path = parsed.getPath();
                    if (path == null || !path.startsWith("/")) {
                        path = url.getPath().substring(0,
                                Math.max(url.getPath().lastIndexOf('/'), 0));
                    }
                    long now = System.currentTimeMillis();
                    Cookie cookie = create(url, parsed.getName(), parsed.getValue(),
                            parsed.getDomain(), path,
                            parsed.getMaxAge() < 0 ? 0 : now + parsed.getMaxAge() * 1000,
                            parsed.getSecure(), parsed.isHttpOnly());
                    if (cookie != null) {
                        cookies.add(cookie);
                    }
                }
            } catch (IllegalArgumentException e) {
                Engine.log("Ignored cookie " + setCookie + ": " + e.getMessage());
            }
        }
        if (cookies.isEmpty() || !Network.cookiesAllowed(new OnCanSetCookiesMessage(generate(),
                url.toString(), text(cookies), true))) {
            return;
        }
        synchronized (Cookies.class) {
            List<Cookie> store = store(b);
            for (Cookie cookie : cookies) {
                put(store, cookie);
            }
            save(b);
        }
    }

    private static synchronized ModifyCookiesMessage modify(Browser b, ModifyCookiesMessage m)
            throws IOException {
        List<Cookie> store = store(b);
        boolean success = false;
        int deleted = 0;
        switch (m.getFlag()) {
            case DeleteAll:
                deleted = store.size();
                store.clear();
                success = true;
                break;
            case DeleteCookie:
                for (Iterator<Cookie> i = store.iterator(); i.hasNext(); ) {
                    Cookie cookie = i.next();
                    if (cookie.getName().equals(m.getName()) && cookie.getPath().equals(m.getPath())
                            && String.valueOf(cookie.getDomain()).equals(m.getDomain())) {
                        i.remove();
                        success = true;
                    }
                }
                break;
            default:
                Cookie cookie = null;
                try {
                    cookie = create(new URL(m.getURL()), m.getName(), m.getValue(), m.getDomain(),
                            m.getPath() == null || m.getPath().isEmpty() ? "/" : m.getPath(),
                            m.getExpirationTime(), m.isSecure(), m.isHTTPOnly());
                } catch (Exception e) {
                    Engine.log("Cookie not set: " + e);
                }
                if (cookie != null) {
                    put(store, cookie);
                    success = true;
                }
        }
        save(b);
        return new ModifyCookiesMessage(m.getUID(), m.getFlag().getValue(), m.getURL(), 0, 0,
                m.getName(), m.getValue(), m.getDomain(), m.getPath(), m.getCreationTime(),
                m.getExpirationTime(), m.isSecure(), m.isHTTPOnly(), success, deleted);
    }

    /** A cookie the URL may set: null if the domain doesn't cover the URL's host. */
    private static Cookie create(URL url, String name, String value, String domain, String path,
                                 long expiry, boolean secure, boolean httpOnly) {
        String host = url.getHost().toLowerCase();
        domain = domain == null || domain.isEmpty() ? host
                 : "." + domain.toLowerCase().replaceFirst("^\\.", "");
        // There is no public-suffix check, so a response may set a cookie for a domain such as
        // ".com", which Chromium refuses.
        return domainMatches(domain, host) ? CookieImpl.create(name, value, domain,
                path.isEmpty() ? "/" : path, System.currentTimeMillis(), expiry, secure, httpOnly)
                                           : null;
    }

    private static boolean domainMatches(String domain, String host) {
        return domain.startsWith(".") ? host.equals(domain.substring(1)) || host.endsWith(domain)
                                      : host.equals(domain);
    }

    private static synchronized List<Cookie> matching(Browser b, URL url) throws IOException {
        String host = url.getHost().toLowerCase();
        String path = url.getPath().isEmpty() ? "/" : url.getPath();
        List<Cookie> found = new ArrayList<Cookie>();
        for (Cookie cookie : store(b)) {
            String prefix = cookie.getPath().endsWith("/") ? cookie.getPath()
                                                           : cookie.getPath() + "/";
            if (domainMatches(cookie.getDomain(), host)
                    && (path.equals(cookie.getPath()) || path.startsWith(prefix))
                    && (!cookie.isSecure() || url.getProtocol().equals("https"))) {
                found.add(cookie);
            }
        }
        return found;
    }

    private static synchronized List<Cookie> all(Browser b) throws IOException {
        return new ArrayList<Cookie>(store(b));
    }

    private static void put(List<Cookie> store, Cookie cookie) {
        for (Iterator<Cookie> i = store.iterator(); i.hasNext(); ) {
            Cookie old = i.next();
            if (old.getName().equals(cookie.getName()) && old.getPath().equals(cookie.getPath())
                    && old.getDomain().equals(cookie.getDomain())) {
                i.remove();
            }
        }
        // The store has no limit per domain or in total and never evicts, unlike Chromium's cookie
        // store.
        store.add(cookie);
    }

    /** The folder's cookies, read from its file the first time, without expired ones. */
    private static List<Cookie> store(Browser b) throws IOException {
        List<Cookie> store = stores.get(b.dataDir);
        if (store == null) {
            store = new ArrayList<Cookie>();
            File file = new File(b.dataDir, "Cookies");
            if (file.isFile()) {
                store.addAll(CookieParser.cookiesFromString(
                        new String(Files.readAllBytes(file.toPath()), UTF_8)));
            }
            stores.put(b.dataDir, store);
        }
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> i = store.iterator(); i.hasNext(); ) {
            Cookie cookie = i.next();
            if (!cookie.isSession() && cookie.getExpirationTime() <= now) {
                i.remove();
            }
        }
        return store;
    }

    private static void save(Browser b) throws IOException {
        List<Cookie> lasting = new ArrayList<Cookie>();
        for (Cookie cookie : store(b)) {
            if (!cookie.isSession()) {
                lasting.add(cookie);
            }
        }
        File folder = new File(b.dataDir);
        if (folder.isDirectory() || folder.mkdirs()) {
            // The cookies are written as plain text, while Chromium keeps its "Cookies" file as an
            // SQLite database.
            Files.write(new File(folder, "Cookies").toPath(), text(lasting).getBytes(UTF_8));
        }
    }

    private static String text(List<Cookie> cookies) {
        StringBuilder text = new StringBuilder();
        for (Cookie cookie : cookies) {
            text.append(CookieParser.toString(cookie));
        }
        return text.toString();
    }
}
