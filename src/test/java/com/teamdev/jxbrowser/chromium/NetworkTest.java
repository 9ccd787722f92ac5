/*
 * Drives the browser's network features against a local HttpServer started for each test. Network
 * delegates observe, rewrite or block requests, and the tests cover per-context cookies, the
 * cookie and cache storages, proxy settings, HTTP authentication, certificate errors and client
 * certificate choice, and form posts. serve and record log each request into requests as one line
 * of method, URI, headers and body, which the tests then search. create registers each browser so
 * stop can dispose it before the server shuts down. load adds a temporary listener that turns a
 * load into its NetError, or null on success.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.Callback;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.NetError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NetworkTest {

    /**
     * The exact Authorization value the /secret handler accepts; any other value, or none, gets a
     * 401 with a Basic challenge for realm R.
     */
    private static final String BASIC_USER_PW = "Basic dXNlcjpwdw==";

    private HttpServer server;
    /**
     * Filled from server threads and read on the test thread; only handlers that call record add
     * to it, so /secret and the proxy do not.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    /**
     * Browsers made through create; a test that disposes one itself removes it here so stop skips
     * it.
     */
    private final List<Browser> browsers = new CopyOnWriteArrayList<Browser>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    @After
    public void stop() {
        // Browsers are disposed before the server they load from is stopped.
        for (Browser browser : browsers) {
            browser.dispose();
        }
        server.stop(0);
    }

    @Test
    public void delegateSeesAndChangesRequests() throws Exception {
        // Chain under test: the delegate rewrites /old to /start, the server redirects that to
        // /page, and the delegate turns /page's plain-text type into HTML so its title is read.
        serve("/start", 302, "", "Location", "/page");
        serve("/page", 200, "<title>Changed</title>", "Content-Type", "text/plain");
        final List<String> events = new CopyOnWriteArrayList<String>();
        final CountDownLatch completed = new CountDownLatch(1);
        BrowserContext context = context("en");
        context.setNetworkDelegate(new DefaultNetworkDelegate() {
            public void onBeforeURLRequest(BeforeURLRequestParams params) {
                events.add("url " + path(params.getURL()));
                if (params.getURL().endsWith("/old")) {
                    // Changing the URL shows up as a 307 redirect to /start in onBeforeRedirect,
                    // before the new request starts.
                    params.setURL(url("/start"));
                }
            }

            public void onBeforeSendHeaders(BeforeSendHeadersParams params) {
                params.getHeaders().setHeader("X-Added", "yes");
            }

            public void onSendHeaders(SendHeadersParams params) {
                events.add("send " + params.getHeaders().getHeader("X-Added"));
            }

            public void onHeadersReceived(HeadersReceivedParams params) {
                // Without this change the body would be shown as text and the title assertion
                // would fail.
                params.getHeaders().setHeader("Content-Type", "text/html");
            }

            public void onBeforeRedirect(BeforeRedirectParams params) {
                events.add(params.getResponseCode() + " " + path(params.getNewURL()));
            }

            public void onResponseStarted(ResponseStartedParams params) {
                events.add("started " + params.getResponseCode());
            }

            public void onCompleted(RequestCompletedParams params) {
                events.add(params.getStatus() + " " + params.getResponseCode());
                completed.countDown();
            }
        });
        Browser browser = create(context, null);
        // null means no frame failed to load.
        assertNull(load(browser, url("/old")));
        assertEquals("Changed", browser.getTitle());
        // Entry 0 is /start and entry 1 is /page; the header appears as X-added because the server
        // capitalises only the first letter of header names.
        assertTrue(requests.get(1), requests.get(1).contains("X-added=[yes]"));
        // onCompleted may come after the load finishes, so the test waits for it before checking
        // the full event list.
        assertTrue(completed.await(5, TimeUnit.SECONDS));
        // Each request made gets a url and a send entry, but /old is rewritten before headers are
        // sent, so it has no send entry.
        assertEquals("[url /old, 307 /start, url /start, send yes, 302 /page, url /page, send yes, "
                     + "started 200, SUCCESS 200]", events.toString());
    }

    @Test
    public void delegateThatCancelsFailsTheLoad() throws Exception {
        serve("/page", 200, "<title>Page</title>");
        BrowserContext context = context("en");
        context.setNetworkDelegate(new DefaultNetworkDelegate() {
            public void onBeforeURLRequest(BeforeURLRequestParams params) {
                // An empty URL cancels the request: the load fails with BLOCKED_BY_CLIENT and
                // nothing reaches the server.
                params.setURL("");
            }
        });
        assertEquals(NetError.BLOCKED_BY_CLIENT, load(create(context, null), url("/page")));
        assertTrue(requests.isEmpty());
    }

    @Test
    public void cookiesArePerProfileAndSentBack() throws Exception {
        serve("/set", 200, "", "Set-Cookie", "id=42; Max-Age=3600");
        serve("/echo", 200, "");
        // Two contexts with different languages and separate data directories, so cookies don't
        // cross between them and each sends its own Accept-Language.
        Browser first = create(context("de"), null);
        Browser second = create(context("fr"), null);
        load(first, url("/set"));
        load(first, url("/echo"));
        load(second, url("/echo"));
        // Entry 0 is first's /set, entry 1 is first's /echo carrying the cookie, and entry 2 is
        // second's /echo without it.
        assertTrue(requests.get(1), requests.get(1).contains("Cookie=[id=42]"));
        assertTrue(requests.get(1).contains("Accept-language=[de]"));
        assertFalse(requests.get(2), requests.get(2).contains("id=42"));
        assertTrue(requests.get(2).contains("Accept-language=[fr]"));
    }

    @Test
    public void cookieStorageChangesAndKeepsCookies() throws Exception {
        serve("/echo", 200, "");
        BrowserContext context = context("en");
        Browser browser = create(context, null);
        CookieStorage cookies = browser.getCookieStorage();
        // Adds session cookie s and persistent cookie p on path /, then q on path /a with 0 in the
        // expiry position; a later check expects q to be an HTTP-only session cookie.
        assertTrue(cookies.setSessionCookie(url("/"), "s", "1", "", "/", false, false));
        assertTrue(cookies.setCookie(url("/"), "p", "2", "", "/",
                System.currentTimeMillis() + 3600000, false, false));
        assertTrue(cookies.setCookie(url("/"), "q", "3", "", "/a", 0, false, true));
        // For /x only the two cookies on path / match; q's /a path leaves it out.
        assertEquals(2, cookies.getAllCookies(url("/x")).size());
        // A string that is not a URL gives an empty list.
        assertTrue(cookies.getAllCookies("not a url").isEmpty());
        load(browser, url("/echo"));
        assertTrue(requests.get(0), requests.get(0).contains("Cookie=[s=1; p=2]"));
        serve("/a/page", 200, "");
        load(browser, url("/a/page"));
        // q is HTTP-only, so document.cookie on /a/page lists s, p and the new js but not q.
        assertEquals("s=1; p=2; js=4", browser.executeJavaScriptAndReturnValue(
                "document.cookie = 'js=4'; document.cookie").getString());
        // The test takes q to be the third cookie for /a/b, after s and p; the next assertion
        // checks its flags.
        Cookie q = cookies.getAllCookies(url("/a/b")).get(2);
        assertTrue(q.isHTTPOnly() && q.isSession());
        assertTrue(cookies.delete(q));
        // Saved before the browser is disposed, so a new browser on the same context reads the
        // store back.
        cookies.save();
        browser.dispose();
        browsers.remove(browser);
        cookies = create(context, null).getCookieStorage();
        // The first cookie is p, and deleteAll returning 1 shows p is the only cookie left.
        assertEquals("p", cookies.getAllCookies().get(0).getName());
        assertEquals(1, cookies.deleteAll());
        assertTrue(cookies.getAllCookies().isEmpty());
    }

    @Test
    public void refusedCookieIsNotStored() throws Exception {
        serve("/set", 200, "", "Set-Cookie", "id=42; Max-Age=3600");
        final AtomicInteger asked = new AtomicInteger();
        BrowserContext context = context("en");
        context.setNetworkDelegate(new DefaultNetworkDelegate() {
            // Returning false refuses the cookies in the list, here whenever the first one is
            // named id.
            public boolean onCanSetCookies(String url, List<Cookie> cookies) {
                asked.addAndGet(cookies.size());
                return !cookies.get(0).getName().equals("id");
            }
        });
        Browser browser = create(context, null);
        load(browser, url("/set"));
        // The single Set-Cookie header gives one cookie to decide on.
        assertEquals(1, asked.get());
        assertTrue(browser.getCookieStorage().getAllCookies().isEmpty());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        // max-age 600 lets the second load come from the cache, so only one request reaches the
        // server.
        serve("/cached", 200, "<title>Cached</title>", "Cache-Control", "max-age=600");
        BrowserContext context = context("en");
        Browser browser = create(context, null);
        load(browser, url("/cached"));
        load(browser, url("/cached"));
        assertEquals(1, requests.size());
        File cache = new File(context.getDataDir(), "Cache");
        // One entry is expected in the Cache folder under the context's data directory.
        assertEquals(1, cache.list().length);
        final CountDownLatch cleared = new CountDownLatch(1);
        browser.getCacheStorage().clearCache(new Callback() {
            public void invoke() {
                cleared.countDown();
            }
        });
        // clearCache reports through the callback, and the folder is checked only after the
        // callback has run.
        assertTrue(cleared.await(10, TimeUnit.SECONDS));
        assertEquals(0, cache.list().length);
        load(browser, url("/cached"));
        // With the cache emptied, the third load goes to the server again.
        assertEquals(2, requests.size());
    }

    @Test
    public void requestsGoThroughTheConfiguredProxy() throws Exception {
        serve("/direct", 200, "<title>Direct</title>");
        final List<String> proxied = new CopyOnWriteArrayList<String>();
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                proxied.add(exchange.getRequestURI().toString());
                respond(exchange, 200, "<title>Proxied</title>");
            }
        });
        proxy.start();
        try {
            Browser browser = create(context("en"), new CustomProxyConfig(
                    "http=127.0.0.1:" + proxy.getAddress().getPort(), "localhost"));
            load(browser, url("/direct"));
            assertEquals("Proxied", browser.getTitle());
            // The proxy receives the full absolute URL as the request URI.
            assertEquals("[" + url("/direct") + "]", proxied.toString());
            assertTrue(requests.isEmpty());
            load(browser, url("/direct").replace("127.0.0.1", "localhost"));
            assertEquals("Direct", browser.getTitle());
            final String pac = "function FindProxyForURL(url, host) { return shExpMatch(url, "
                    + "'*/via?ac') ? 'PROXY 127.0.0.1:" + proxy.getAddress().getPort()
                    + "; DIRECT' : 'DIRECT'; }";
            server.createContext("/pac", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    respond(exchange, 200, pac);
                }
            });
            browser = create(context("en"), new URLProxyConfig(url("/pac")));
            load(browser, url("/viaPac"));
            assertEquals("Proxied", browser.getTitle());
            load(browser, url("/direct"));
            assertEquals("Direct", browser.getTitle());
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    public void authenticationSendsGivenCredentials() throws Exception {
        serveSecret();
        final List<String> asks = new CopyOnWriteArrayList<String>();
        BrowserContext context = context("en");
        context.setNetworkDelegate(new DefaultNetworkDelegate() {
            // The test reads the return value as false to cancel and true to send the username and
            // password set here.
            public boolean onAuthRequired(AuthRequiredParams params) {
                asks.add(params.getRealm() + " " + params.getPort());
                params.setUsername("user");
                // Ask 1 returns false, so the Denied 401 page shows. On the second load, ask 2
                // sends the wrong password and is refused, and ask 3 sends pw and gets In, three
                // asks in all.
                params.setPassword(asks.size() == 2 ? "wrong" : "pw");
                return asks.size() > 1;
            }
        });
        Browser browser = create(context, null);
        load(browser, url("/secret"));
        assertEquals("Denied", browser.getTitle());
        load(browser, url("/secret"));
        assertEquals("In", browser.getTitle());
        assertEquals(3, asks.size());
        // Realm R from the challenge header, plus the test server's port.
        assertEquals("R " + server.getAddress().getPort(), asks.get(0));
    }

    @Test
    public void wrongCredentialsDoNotLoop() throws Exception {
        serveSecret();
        final AtomicInteger asks = new AtomicInteger();
        BrowserContext context = context("en");
        context.setNetworkDelegate(new DefaultNetworkDelegate() {
            public boolean onAuthRequired(AuthRequiredParams params) {
                asks.incrementAndGet();
                params.setUsername("user");
                params.setPassword("wrong");
                return true;
            }
        });
        assertEquals(NetError.INVALID_AUTH_CREDENTIALS,
                load(create(context, null), url("/secret")));
        // The wrong answer is retried, but after three asks the load ends with
        // INVALID_AUTH_CREDENTIALS.
        assertEquals(3, asks.get());
    }

    @Test
    public void certificateErrorsAndClientCertificates() throws Exception {
        BrowserContext context = context("en");
        File keys = new File(context.getDataDir(), "ClientCertificates.p12");
        File server = new File(context.getDataDir(), "server.p12");
        // Key material comes from the JDK keytool: a self-signed server key Tester, a CA key Try
        // CA marked able to sign, and a client key Bob whose certificate the CA signs and is
        // imported back. The ca entry is then deleted from the client store.
        keytool("-genkeypair", "-alias", "me", "-dname", "CN=Tester", "-keystore", server.getPath());
        keytool("-genkeypair", "-alias", "ca", "-dname", "CN=Try CA", "-ext", "bc:c",
                "-keystore", keys.getPath());
        keytool("-genkeypair", "-alias", "bob", "-dname", "CN=Bob", "-keystore", keys.getPath());
        File request = new File(context.getDataDir(), "bob.csr");
        File signed = new File(context.getDataDir(), "bob.cer");
        keytool("-certreq", "-alias", "bob", "-file", request.getPath(), "-keystore", keys.getPath());
        keytool("-gencert", "-alias", "ca", "-infile", request.getPath(), "-outfile",
                signed.getPath(), "-keystore", keys.getPath());
        keytool("-importcert", "-alias", "bob", "-file", signed.getPath(), "-keystore", keys.getPath());
        keytool("-delete", "-alias", "ca", "-keystore", keys.getPath());
        KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509");
        // The server presents the self-signed Tester key, which the browser does not trust at
        // first.
        km.init(keyStore(server), "changeit".toCharArray());
        TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX");
        tm.init(keyStore(keys));
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            public void configure(HttpsParameters params) {
                // Client auth is requested but not required, so a handshake without a client
                // certificate still succeeds and the handler answers nobody.
                params.setWantClientAuth(true);
            }
        });
        https.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String peer;
                try {
                    // getPeerPrincipal throws when the client sent no certificate.
                    peer = ((HttpsExchange) exchange).getSSLSession().getPeerPrincipal().getName();
                } catch (SSLPeerUnverifiedException e) {
                    peer = "nobody";
                }
                respond(exchange, 200, "<title>" + peer + "</title>");
            }
        });
        https.start();
        try {
            final List<Certificate> errors = new CopyOnWriteArrayList<Certificate>();
            final List<String> selections = new CopyOnWriteArrayList<String>();
            final List<Certificate> certificates = new CopyOnWriteArrayList<Certificate>();
            Browser browser = create(context, null);
            browser.setLoadHandler(new DefaultLoadHandler() {
                public boolean onCertificateError(CertificateErrorParams params) {
                    errors.add(params.getCertificate());
                    // true only for the first error, and the test expects that answer to stop the
                    // first load with CERT_AUTHORITY_INVALID; the second load gets false and goes
                    // through.
                    return errors.size() == 1;
                }
            });
            browser.setDialogHandler(new SilentDialogHandler() {
                public CloseStatus onSelectCertificate(CertificatesDialogParams params) {
                    selections.add(params.getHostPortPair().getHost());
                    certificates.addAll(params.getCertificates());
                    // Picks the first offered certificate, which the server then sees as CN=Bob.
                    params.setSelectedCertificate(params.getCertificates().get(0));
                    return CloseStatus.OK;
                }
            });
            String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/";
            assertEquals(NetError.CERT_AUTHORITY_INVALID, load(browser, url));
            // Tester is self-signed, so both names in the string are Tester.
            assertEquals("Tester (Tester)", errors.get(0).toString());
            // keytool ran with -validity 2, so the expiry lies about two days ahead.
            assertTrue(errors.get(0).getValidExpiryTime() > System.currentTimeMillis());
            assertNull(load(browser, url));
            assertEquals("CN=Bob", browser.getTitle());
            assertEquals("[127.0.0.1]", selections.toString());
            assertEquals("[Try CA (Bob)]", certificates.toString());
        } finally {
            https.stop(0);
        }
    }

    @Test
    public void postsAndAsksBeforeRepost() throws Exception {
        server.createContext("/form", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                respond(exchange, 200, "<title>Posted</title>");
            }
        });
        final List<PostData> posted = new CopyOnWriteArrayList<PostData>();
        BrowserContext context = context("en");
        context.setNetworkDelegate(new DefaultNetworkDelegate() {
            public void onBeforeURLRequest(BeforeURLRequestParams params) {
                posted.add(params.getPostData());
            }
        });
        final Browser browser = create(context, null);
        final AtomicReference<CloseStatus> answer = new AtomicReference<CloseStatus>();
        final AtomicInteger asked = new AtomicInteger();
        browser.setDialogHandler(new SilentDialogHandler() {
            public CloseStatus onReloadPostData(ReloadPostDataParams params) {
                asked.incrementAndGet();
                return answer.get();
            }
        });
        load(browser, new Runnable() {
            public void run() {
                // LoadURLParams with post data makes this a POST of a=1&b=2.
                browser.loadURL(new LoadURLParams(url("/form"), "a=1&b=2"));
            }
        });
        // record puts the body after the header list, so the pattern ends with the form body;
        // Content-type has its lower-case t from the server's header naming.
        assertTrue(requests.get(0), requests.get(0).matches(
                "POST /form .*Content-type=\\[application/x-www-form-urlencoded\\].* a=1&b=2"));
        // The delegate receives the body as FormData, whose pair a holds 1.
        assertEquals("[1]", ((FormData) posted.get(0)).getPairValues("a").toString());
        answer.set(CloseStatus.CANCEL);
        // reload(true) on the POSTed page first calls onReloadPostData; with CANCEL the URL stays
        // and no second request is sent.
        browser.reload(true);
        assertEquals(url("/form"), browser.getURL());
        assertEquals(1, asked.get());
        assertEquals(1, requests.size());
        answer.set(CloseStatus.OK);
        load(browser, new Runnable() {
            public void run() {
                browser.reload(true);
            }
        });
        assertEquals(2, asked.get());
        // Answering OK resends the same form body.
        assertTrue(requests.get(1).endsWith(" a=1&b=2"));
    }

    @Test
    public void postsMultipartFormWithChosenFile() throws Exception {
        serve("/upload", 200, "<title>Uploaded</title>");
        BrowserContext context = context("en");
        final File chosen = new File(context.getDataDir(), "notes.txt");
        Files.write(chosen.toPath(), "file body".getBytes("UTF-8"));
        final List<PostData> posted = new CopyOnWriteArrayList<PostData>();
        context.setNetworkDelegate(new DefaultNetworkDelegate() {
            public void onBeforeURLRequest(BeforeURLRequestParams params) {
                posted.add(params.getPostData());
            }
        });
        final Browser browser = create(context, null);
        browser.setDialogHandler(new SilentDialogHandler() {
            public CloseStatus onFileChooser(FileChooserParams params) {
                // Adding the path to the selected files answers the chooser opened by clicking the
                // file input.
                params.getSelectedFiles().add(chosen.getPath());
                return CloseStatus.OK;
            }
        });
        // The form is a data: URL whose action posts multipart data to the test server, with a
        // text field and a file field.
        load(browser, "data:text/html,<form method=post enctype=multipart/form-data action="
                + url("/upload") + "><input name=note value=hi><input type=file name=doc id=doc>"
                + "<input type=submit id=send></form>");
        browser.getDocument().getElementById("doc").click();
        load(browser, new Runnable() {
            public void run() {
                browser.getDocument().getElementById("send").click();
            }
        });
        // Takes the last post data the delegate saw, which belongs to the submit.
        MultipartFormData data = (MultipartFormData) posted.get(posted.size() - 1);
        assertEquals("[" + chosen.getPath() + "]", data.getFiles("doc").toString());
        assertEquals("[hi]", data.getPairValues("note").toString());
        // The file part has an empty Content-Type line in the raw body the server received.
        assertTrue(requests.get(0), requests.get(0).contains(
                "filename=\"notes.txt\"\r\nContent-Type: \r\n\r\nfile body\r\n"));
        assertTrue(requests.get(0).contains("name=\"note\"\r\n\r\nhi\r\n"));
    }

    private static void keytool(String... args) throws Exception {
        // Options shared by every keytool call: RSA keys, two days' validity, PKCS12 stores with
        // changeit as both passwords, and no prompts; each call's own arguments follow.
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/keytool", "-noprompt", "-keyalg", "RSA",
                "-validity", "2", "-storetype", "PKCS12", "-storepass", "changeit",
                "-keypass", "changeit"));
        command.addAll(Arrays.asList(args));
        // inheritIO sends keytool's output to the test log, and a non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    private static KeyStore keyStore(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // The password must match the changeit used by keytool.
        store.load(new FileInputStream(file), "changeit".toCharArray());
        return store;
    }

    private void serveSecret() {
        server.createContext("/secret", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (BASIC_USER_PW.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    respond(exchange, 200, "<title>In</title>");
                } else {
                    respond(exchange, 401, "<title>Denied</title>",
                            "WWW-Authenticate", "Basic realm=\"R\"");
                }
            }
        });
    }

    private void serve(String path, final int status, final String body, final String... headers) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                respond(exchange, status, body, headers);
            }
        });
    }

    private void record(HttpExchange exchange) {
        // The \A delimiter makes next return the whole body as one token; an empty body has no
        // token, hence the hasNext check.
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                     + exchange.getRequestHeaders().entrySet() + " "
                     + (body.hasNext() ? body.next() : ""));
    }

    private static void respond(HttpExchange exchange, int status, String body, String... headers)
            throws IOException {
        // headers holds name and value pairs in order, so "Location", "/page" adds one header and
        // the array needs even length.
        for (int i = 0; i < headers.length; i += 2) {
            exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
        }
        byte[] bytes = body.getBytes("UTF-8");
        // An empty body is sent with length -1, meaning no body, so the empty write that follows
        // adds nothing.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String url(String path) {
        // The port is read from the running server, which was bound to port 0.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String path(String url) {
        return url.replace(url(""), "");
    }

    private static BrowserContext context(String language) throws IOException {
        // Each call makes a new directory under the working directory, so no two contexts share
        // data directories.
        return new BrowserContext(Files.createTempDirectory(
                Paths.get("").toAbsolutePath(), "net").toString(), language);
    }

    private Browser create(BrowserContext context, ProxyConfig proxy) {
        // Sets the chromium directory under the working directory before each browser is made.
        BrowserPreferences.setChromiumDir(new File("chromium").getAbsolutePath());
        // A null proxy is what the tests pass when they want no custom proxy.
        Browser browser = BrowserFactory.create(context, proxy);
        browsers.add(browser);
        return browser;
    }

    private static NetError load(final Browser browser, final String url)
            throws InterruptedException {
        return load(browser, new Runnable() {
            public void run() {
                browser.loadURL(url);
            }
        });
    }

    /** Runs the load and returns its net error, or null if it finished. */
    private static NetError load(Browser browser, Runnable load) throws InterruptedException {
        final AtomicReference<NetError> error = new AtomicReference<NetError>();
        // Only the last frame failure is kept, and a load without failures leaves null.
        LoadAdapter failures = new LoadAdapter() {
            @Override
            public void onFailLoadingFrame(FailLoadingEvent event) {
                error.set(event.getErrorCode());
            }
        };
        browser.addLoadListener(failures);
        try {
            Browsers.loadAndWait(browser, load);
        } finally {
            // Removed in finally so the listener never outlives this load, even if waiting throws.
            browser.removeLoadListener(failures);
        }
        return error.get();
    }
}
