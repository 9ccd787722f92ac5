// Stand-in for the engine process: http(s) requests with the network delegate's events, redirects,
// authentication, certificate checks, client certificates and proxies.
package engine;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.AllowCertificateErrorMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseAuthDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseClientCertificateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ContinuePendingReloadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnAllowCertificateErrorMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeRedirectMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeSendHeadersMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeURLRequestMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCanGetCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCanSetCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCompletedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnFormRepostWarningShowMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHeadersReceivedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnResponseStartedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunAuthDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnSelectClientCertificateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnSendHeadersMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ReloadIgnoringCacheMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ReloadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetNetworkDelegateConfigMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * One http(s) request of a page, followed through redirects and authentication. Each hop asks
 * the browser context's delegate (Main channel) OnBeforeUrlRequest, OnBeforeSendHeaders and
 * OnHeadersReceived and tells it OnSendHeaders, OnBeforeRedirect, OnResponseStarted and
 * OnCompleted, skipping the events SetNetworkDelegateConfig turned off. A delegate that
 * redirects to an empty URL cancels the request. Certificate errors go to the LoadHandler, client
 * certificates (key entries of the data folder's ClientCertificates.p12, password "changeit") to
 * the DialogHandler; both choices last the engine's session, like accepted credentials.
 */
final class Network {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^\";]+)");
    /** The headers of a file part of a multipart body, up to its empty line. */
    private static final Pattern FILE_PART =
            Pattern.compile("filename=\"[^\"]*\"\r\n(?:[^\r\n]+\r\n)*\r\n");
    private static final Pattern CN = Pattern.compile("CN=((?:\\\\,|[^,])*)");
    private static final char[] KEY_PASSWORD = "changeit".toCharArray();
    private static final int MAX_REDIRECTS = 20;
    private static final int MAX_AUTH_ASKS = 3;
    private static final int BEFORE_URL_REQUEST = 0;
    private static final int BEFORE_SEND_HEADERS = 1;
    private static final int SEND_HEADERS = 2;
    private static final int HEADERS_RECEIVED = 3;
    private static final int BEFORE_REDIRECT = 4;
    private static final int RESPONSE_STARTED = 5;
    private static final int COMPLETED = 6;
    static final int PAC_SCRIPT_ERROR = 7;
    private static final int AUTH = 8;

    /** The events each context's delegate turned off, by SetNetworkDelegateConfig. */
    private static final Map<Integer, boolean[]> disabled =
            new ConcurrentHashMap<Integer, boolean[]>();
    private static final Map<Integer, BlockingQueue<Message>> answers =
            new ConcurrentHashMap<Integer, BlockingQueue<Message>>();
    /** Per context: allowed certificates, accepted credentials, picked client certificates. */
    private static final Map<String, String> remembered = new ConcurrentHashMap<String, String>();
    private static X509TrustManager trust;

    private final Browser b;
    private final boolean mainFrame;
    private final boolean reload;
    private String url;
    private String method;
    private byte[] body;
    private String fileList;
    private List<String[]> headers;
    private Proxy proxy = Proxy.NO_PROXY;
    private int status;
    private String authorization;
    private String proxyAuthorization;
    private X509Certificate badCert;
    private int certError;
    private KeyStore keys;

    private Network(Browser b, Page page, boolean mainFrame) {
        this.b = b;
        this.mainFrame = mainFrame;
        reload = page == b.page;
        url = page.originalUrl;
        body = page.postData;
        fileList = page.fileList;
        method = body == null ? "GET" : "POST";
        headers = parse(page.extraHeaders == null ? "" : page.extraHeaders);
    }

    static void register() {
        Engine.onImmediate(MessageType.SetNetworkDelegateConfig, new Engine.Handler() {
            public void handle(Browser browser, Message message) {
                SetNetworkDelegateConfigMessage m = (SetNetworkDelegateConfigMessage) message;
                disabled.put(m.getBrowserContextId(), new boolean[]{
                        m.isOnBeforeURLRequestDisabled(), m.isOnBeforeSendHeadersDisabled(),
                        m.isOnSendHeadersDisabled(), m.isOnHeadersReceivedDisabled(),
                        m.isOnBeforeRedirectDisabled(), m.isOnResponseStartedDisabled(),
                        m.isOnCompletedDisabled(), m.isOnPACScriptErrorDisabled(),
                        m.isOnAuthRequiredDisabled()});
            }
        });
        Engine.Handler collect = new Engine.Handler() {
            public void handle(Browser browser, Message message) {
                BlockingQueue<Message> queue = answers.get(message instanceof CloseAuthDialogMessage
                        ? ((CloseAuthDialogMessage) message).getDialogID() : message.getUID());
                if (queue != null) {
                    queue.add(message);
                }
            }
        };
        Engine.onImmediate(MessageType.OnCanGetCookies, collect);
        Engine.onImmediate(MessageType.OnCanSetCookies, collect);
        Engine.onImmediate(MessageType.CloseAuthDialog, collect);
        Cookies.register();
        Cache.register();
    }

    /**
     * Loads an http(s) page or resource; a failure is told to the delegate and thrown with its
     * net error. A main-frame response to download is left unread (see {@link Downloads}).
     */
    static Loader.Response fetch(Browser b, Page page, boolean mainFrame) throws Loader.LoadError {
        Network request = new Network(b, page, mainFrame);
        try {
            Loader.Response response = request.run();
            request.completed(0, 0);
            return response;
        } catch (Loader.LoadError e) {
            request.completed(e.code == -20 ? 2 : 3, e.code);
            throw e;
        } catch (IOException e) {
            Loader.LoadError error = new Loader.LoadError(request.code(e));
            request.completed(error.code == -3 ? 2 : 3, error.code);
            throw error;
        } finally {
            b.fetching = null;
        }
    }

    /**
     * The cookie questions carry no context, so every context's delegate answers them; they are
     * asked only when some context has a delegate of its own, and any refusal wins.
     */
    static boolean cookiesAllowed(Message question) throws IOException {
        boolean custom = false;
        for (boolean[] flags : disabled.values()) {
            custom |= !flags[BEFORE_URL_REQUEST];
        }
        if (!custom) {
            return true;
        }
        for (Message answer : ask(question, question.getUID(), disabled.size())) {
            if (answer instanceof OnCanGetCookiesMessage
                ? !((OnCanGetCookiesMessage) answer).canGetCookies()
                : !((OnCanSetCookiesMessage) answer).canSetCookies()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends a question on the Main channel, where several browsers wait at once, and collects
     * up to count answers filed under key.
     */
    private static List<Message> ask(Message question, int key, int count) throws IOException {
        BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
        List<Message> received = new ArrayList<Message>();
        answers.put(key, queue);
        try {
            Engine.main.send(question);
            for (Message answer; received.size() < count
                    && (answer = queue.poll(300, TimeUnit.SECONDS)) != null; ) {
                received.add(answer);
            }
            return received;
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        } finally {
            answers.remove(key);
        }
    }

    /** A reload of a page reached by POST asks the DialogHandler first when the reload says so. */
    static boolean mayReload(Browser b, Message reload) {
        boolean check = reload instanceof ReloadMessage
                        ? ((ReloadMessage) reload).isCheckForRepost()
                        : ((ReloadIgnoringCacheMessage) reload).isCheckForRepost();
        return !check || b.page == null || b.page.postData == null
               || b.channel.post(new OnFormRepostWarningShowMessage(generate()),
                       MessageType.ContinuePendingReload, MessageType.CancelPendingReload)
                  instanceof ContinuePendingReloadMessage;
    }

    private Loader.Response run() throws IOException, Loader.LoadError {
        int redirects = 0;
        int authAsks = 0;
        boolean restart = false;
        while (true) {
            if (!restart && enabled(BEFORE_URL_REQUEST)) {
                OnBeforeURLRequestMessage m = (OnBeforeURLRequestMessage) Engine.main.post(
                        new OnBeforeURLRequestMessage(generate(), b.contextId, url, method, null,
                                body == null ? "" : new String(body, UTF_8), fileList,
                                join(headers), null));
                if (m != null && m.getOverrideHeaders() != null) {
                    headers = parse(m.getOverrideHeaders());
                }
                if (m != null && body != null && m.getPostData() != null) {
                    body = m.getPostData().getBytes(UTF_8);
                    fileList = m.getFileList() == null ? fileList : m.getFileList();
                }
                if (m != null && m.getNewLocation() != null && !m.getNewLocation().equals(url)) {
                    if (m.getNewLocation().isEmpty()) {
                        throw new Loader.LoadError(-20);
                    }
                    redirect(307, m.getNewLocation(), ++redirects);
                    continue;
                }
            }
            restart = true;
            URL u = new URL(url);
            Loader.Response cached = method.equals("GET") && !reload ? Cache.get(b, url) : null;
            if (cached != null) {
                status = cached.status;
                notify(RESPONSE_STARTED, new OnResponseStartedMessage(generate(), b.contextId, url,
                        method, status));
                return cached;
            }
            HttpURLConnection c = open(u);
            List<String[]> send = new ArrayList<String[]>(headers);
            putIfAbsent(send, "Accept-Language", b.language);
            putIfAbsent(send, "User-Agent", Loader.userAgent());
            putIfAbsent(send, "Authorization", authorization != null ? authorization
                                               : remembered.get(key("auth", origin(u))));
            putIfAbsent(send, "Proxy-Authorization", proxyAuthorization);
            putIfAbsent(send, "Cookie", Cookies.header(b, u, false));
            if (enabled(BEFORE_SEND_HEADERS)) {
                OnBeforeSendHeadersMessage m = (OnBeforeSendHeadersMessage) Engine.main.post(
                        new OnBeforeSendHeadersMessage(generate(), b.contextId, url, method,
                                join(send), null));
                if (m != null && m.getOverrideHeaders() != null) {
                    send = parse(m.getOverrideHeaders());
                }
            }
            for (String[] header : send) {
                c.setRequestProperty(header[0], header[1]);
            }
            c.setRequestMethod(method);
            notify(SEND_HEADERS, new OnSendHeadersMessage(generate(), b.contextId, url, method,
                    join(send)));
            try {
                if (body != null) {
                    c.setDoOutput(true);
                    OutputStream out = c.getOutputStream();
                    write(out, body, fileList);
                    out.close();
                }
                status = c.getResponseCode();
            } catch (IOException e) {
                if (certError == 0) {
                    throw e;
                }
                allowCertificate();
                continue;
            }
            List<String[]> received = new ArrayList<String[]>();
            for (int i = 1; c.getHeaderFieldKey(i) != null; i++) {
                received.add(new String[]{c.getHeaderFieldKey(i), c.getHeaderField(i)});
            }
            if (enabled(HEADERS_RECEIVED)) {
                OnHeadersReceivedMessage m = (OnHeadersReceivedMessage) Engine.main.post(
                        new OnHeadersReceivedMessage(generate(), b.contextId, url, method,
                                join(received), null));
                if (m != null && m.getOverrideHeaders() != null) {
                    received = parse(m.getOverrideHeaders());
                }
            }
            Cookies.received(b, u, all(received, "Set-Cookie"));
            String location = get(received, "Location");
            if (status >= 300 && status < 400 && location != null) {
                c.disconnect();
                restart = false;
                redirect(status, location, ++redirects);
                if (status == 303 || status <= 302 && method.equals("POST")) {
                    method = "GET";
                    body = null;
                    fileList = "";
                    remove(headers, "Content-Type");
                }
                continue;
            }
            boolean proxyAuth = status == 407;
            String challenge = get(received, proxyAuth ? "Proxy-Authenticate" : "WWW-Authenticate");
            // Only a Basic challenge is answered in this stub, while Chromium also handles schemes
            // such as Digest, NTLM and Negotiate; here a 401 or 407 with any other scheme goes
            // back to the page as the response it is.
            if ((status == 401 || proxyAuth) && challenge != null
                && challenge.toLowerCase().startsWith("basic")) {
                remembered.remove(key("auth", origin(u)));
                if (++authAsks > MAX_AUTH_ASKS) {
                    throw new Loader.LoadError(-338);
                }
                String credentials = askCredentials(u, proxyAuth, challenge);
                if (credentials != null) {
                    c.disconnect();
                    if (proxyAuth) {
                        proxyAuthorization = credentials;
                    } else {
                        authorization = credentials;
                    }
                    continue;
                }
            } else if (authorization != null) {
                remembered.put(key("auth", origin(u)), authorization);
            }
            notify(RESPONSE_STARTED, new OnResponseStartedMessage(generate(), b.contextId, url,
                    method, status));
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            if (mainFrame && in != null && Downloads.isDownload(c, status)) {
                Loader.Response download = response(url, status, c.getContentType(), new byte[0]);
                download.connection = c;
                download.download = in;
                return download;
            }
            Loader.Response response = response(url, status, get(received, "Content-Type"),
                    in == null ? new byte[0] : Loader.readAll(in));
            if (method.equals("GET") && status == 200) {
                Cache.put(b, url, get(received, "Cache-Control"), response);
            }
            return response;
        }
    }

    /** Writes a body whose n-th file part gets the content of the n-th file of the list. */
    private static void write(OutputStream out, byte[] body, String fileList) throws IOException {
        String text = new String(body, UTF_8);
        Matcher part = FILE_PART.matcher(text);
        String[] files = fileList.split(";");
        int from = 0;
        for (int i = 0; part.find(); i++) {
            out.write(text.substring(from, part.end()).getBytes(UTF_8));
            if (i < files.length && !files[i].isEmpty()) {
                out.write(Files.readAllBytes(new File(files[i]).toPath()));
            }
            from = part.end();
        }
        out.write(text.substring(from).getBytes(UTF_8));
    }

    private boolean enabled(int event) {
        return enabled(b.contextId, event);
    }

    static boolean enabled(int contextId, int event) {
        boolean[] flags = disabled.get(contextId);
        return flags == null || !flags[event];
    }

    private void notify(int event, Message message) {
        if (enabled(event)) {
            Engine.main.send(message);
        }
    }

    private void completed(int requestStatus, int error) {
        notify(COMPLETED, new OnCompletedMessage(generate(), b.contextId, url, method, status,
                requestStatus, error));
    }

    private void redirect(int code, String location, int count) throws Loader.LoadError {
        String target;
        try {
            target = new URL(new URL(url), location).toString();
        } catch (MalformedURLException e) {
            throw new Loader.LoadError(-311);
        }
        if (!target.startsWith("http:") && !target.startsWith("https:")) {
            throw new Loader.LoadError(-311);
        }
        if (count > MAX_REDIRECTS) {
            throw new Loader.LoadError(-310);
        }
        notify(BEFORE_REDIRECT, new OnBeforeRedirectMessage(generate(), b.contextId, url, method,
                code, target));
        url = target;
    }

    private HttpURLConnection open(URL u) throws IOException, Loader.LoadError {
        try {
            List<Proxy> proxies = b.proxies.select(u.toURI());
            // Only the first proxy the selector returns is used, and a failure through it ends the
            // request; Chromium instead falls back to later entries of its proxy list.
            proxy = proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
        } catch (URISyntaxException e) {
            throw new Loader.LoadError(-300);
        }
        HttpURLConnection c = (HttpURLConnection) u.openConnection(proxy);
        b.fetching = c;
        c.setInstanceFollowRedirects(false);
        c.setUseCaches(false);
        c.setConnectTimeout(30000);
        c.setReadTimeout(60000);
        if (c instanceof HttpsURLConnection) {
            Tls tls = new Tls(u);
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(new KeyManager[]{tls}, new TrustManager[]{tls}, null);
                ((HttpsURLConnection) c).setSSLSocketFactory(context.getSocketFactory());
            } catch (Exception e) {
                throw new SSLException(e);
            }
            ((HttpsURLConnection) c).setHostnameVerifier(tls);
        }
        return c;
    }

    /** Asks the context's delegate for Basic credentials; null if it cancels. */
    private String askCredentials(URL u, boolean proxyAuth, String challenge) throws IOException {
        if (!enabled(AUTH)) {
            return null;
        }
        String host = u.getHost();
        int port = u.getPort() < 0 ? u.getDefaultPort() : u.getPort();
        if (proxyAuth && proxy.address() instanceof InetSocketAddress) {
            host = ((InetSocketAddress) proxy.address()).getHostString();
            port = ((InetSocketAddress) proxy.address()).getPort();
        }
        Matcher realm = Pattern.compile("realm=\"?([^\",]*)").matcher(challenge);
        int dialog = generate();
        List<Message> replies = ask(new OnRunAuthDialogMessage(generate(), b.contextId, dialog,
                url, port, host, "basic", realm.find() ? realm.group(1) : "", proxyAuth, "", ""),
                dialog, 1);
        if (replies.isEmpty() || ((CloseAuthDialogMessage) replies.get(0)).isCancel()) {
            return null;
        }
        CloseAuthDialogMessage answer = (CloseAuthDialogMessage) replies.get(0);
        String pair = (answer.getUsername() == null ? "" : answer.getUsername()) + ":"
                      + (answer.getPassword() == null ? "" : answer.getPassword());
        return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(UTF_8));
    }

    /** Asks the LoadHandler about the certificate error; throws it if refused. */
    private void allowCertificate() throws Loader.LoadError {
        int error = certError;
        certError = 0;
        String cert = name(badCert.getIssuerX500Principal()) + ","
                      + name(badCert.getSubjectX500Principal()) + "," + describe(badCert);
        AllowCertificateErrorMessage answer = (AllowCertificateErrorMessage) b.channel.post(
                new OnAllowCertificateErrorMessage(generate(), generate(), url, error,
                        mainFrame ? 0 : 6, cert),
                MessageType.AllowCertificateErrorMessage);
        if (answer == null || !answer.isAllow()) {
            throw new Loader.LoadError(error);
        }
        remembered.put(key("cert", fingerprint(badCert)), "");
    }

    private int code(IOException e) {
        if (b.fetching == null) {
            return -3;
        }
        if (e instanceof MalformedURLException) {
            return -300;
        }
        if (e instanceof UnknownHostException) {
            return -105;
        }
        if (e instanceof ConnectException) {
            return proxy == Proxy.NO_PROXY ? -102 : -130;
        }
        if (e instanceof SocketTimeoutException) {
            return -7;
        }
        return e instanceof SSLException ? -107 : -2;
    }

    private String key(String kind, String what) {
        return b.contextId + " " + kind + " " + what;
    }

    private static String origin(URL u) {
        return u.getProtocol() + "://" + u.getHost() + ":" + u.getPort();
    }

    static Loader.Response response(String url, int status, String type, byte[] body) {
        Loader.Response response = new Loader.Response();
        response.url = url;
        response.status = status;
        response.mimeType = type == null ? "text/html" : type.split(";")[0].trim();
        Matcher charset = CHARSET.matcher(type == null ? "" : type);
        response.charset = charset.find() ? charset.group(1).trim() : null;
        response.body = body;
        return response;
    }

    /** Headers as the delegate sees them: "Name: value" lines joined by CRLF. */
    private static String join(List<String[]> headers) {
        StringBuilder text = new StringBuilder();
        for (String[] header : headers) {
            text.append(text.length() == 0 ? "" : "\r\n").append(header[0]).append(": ")
                .append(header[1]);
        }
        return text.toString();
    }

    private static List<String[]> parse(String text) {
        List<String[]> headers = new ArrayList<String[]>();
        for (String line : text.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.add(new String[]{line.substring(0, colon).trim(),
                                         line.substring(colon + 1).trim()});
            }
        }
        return headers;
    }

    private static String get(List<String[]> headers, String name) {
        List<String> values = all(headers, name);
        return values.isEmpty() ? null : values.get(0);
    }

    private static List<String> all(List<String[]> headers, String name) {
        List<String> values = new ArrayList<String>();
        for (String[] header : headers) {
            if (header[0].equalsIgnoreCase(name)) {
                values.add(header[1]);
            }
        }
        return values;
    }

    private static void putIfAbsent(List<String[]> headers, String name, String value) {
        if (value != null && get(headers, name) == null) {
            headers.add(new String[]{name, value});
        }
    }

    private static void remove(List<String[]> headers, String name) {
        for (Iterator<String[]> i = headers.iterator(); i.hasNext(); ) {
            if (i.next()[0].equalsIgnoreCase(name)) {
                i.remove();
            }
        }
    }

    /** A certificate name as the dialogs show it: its common name, without commas. */
    private static String name(Principal principal) {
        Matcher cn = CN.matcher(principal.getName());
        String name = cn.find() ? cn.group(1) : principal.getName();
        return name.replace("\\,", " ").replace(',', ' ');
    }

    /** "expired(1|0),validStart,validExpiry" in milliseconds. */
    private static String describe(X509Certificate cert) {
        return (cert.getNotAfter().getTime() < System.currentTimeMillis() ? "1" : "0") + ","
               + cert.getNotBefore().getTime() + "," + cert.getNotAfter().getTime();
    }

    private static String fingerprint(X509Certificate cert) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(cert.getEncoded());
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            return cert.toString();
        }
    }

    /**
     * Server chains are judged by the JVM's default trust managers and root store in this stub,
     * not by Chromium's certificate verifier, so trusted roots and checks can differ from the real
     * engine.
     */
    private static synchronized X509TrustManager defaultTrust() throws CertificateException {
        if (trust == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                trust = (X509TrustManager) factory.getTrustManagers()[0];
            } catch (Exception e) {
                throw new CertificateException(e);
            }
        }
        return trust;
    }

    /**
     * Checks the server's certificate (one the LoadHandler allowed passes) and its host name, and
     * offers the client certificate the DialogHandler picks.
     */
    private final class Tls extends X509ExtendedKeyManager implements X509TrustManager,
            HostnameVerifier {

        private final URL u;

        Tls(URL u) {
            this.u = u;
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (remembered.containsKey(key("cert", fingerprint(chain[0])))) {
                return;
            }
            badCert = chain[0];
            certError = -201;
            chain[0].checkValidity();
            certError = -202;
            defaultTrust().checkServerTrusted(chain, authType);
            certError = 0;
        }

        public boolean verify(String host, SSLSession session) {
            try {
                X509Certificate cert = (X509Certificate) session.getPeerCertificates()[0];
                if (remembered.containsKey(key("cert", fingerprint(cert))) || matches(cert, host)) {
                    return true;
                }
                badCert = cert;
                certError = -200;
            } catch (Exception e) {
                // Not verified.
            }
            return false;
        }

        private boolean matches(X509Certificate cert, String host) throws CertificateException {
            List<String> names = new ArrayList<String>();
            Collection<List<?>> alternatives = cert.getSubjectAlternativeNames();
            if (alternatives != null) {
                for (List<?> entry : alternatives) {
                    names.add(String.valueOf(entry.get(1)));
                }
            } else {
                names.add(name(cert.getSubjectX500Principal()));
            }
            for (String name : names) {
                if (name.equalsIgnoreCase(host) || name.startsWith("*.")
                        && host.toLowerCase().endsWith(name.substring(1).toLowerCase())
                        && host.indexOf('.') == host.length() - name.length() + 1) {
                    return true;
                }
            }
            return false;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            throw new CertificateException("Not a server");
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            String hostPort = u.getHost() + ":" + (u.getPort() < 0 ? 443 : u.getPort());
            String picked = remembered.get(key("client", hostPort));
            if (picked == null) {
                picked = askClientCertificate(hostPort);
                remembered.put(key("client", hostPort), picked);
            }
            return picked.isEmpty() ? null : picked;
        }

        @Override
        public String chooseEngineClientAlias(String[] keyType, Principal[] issuers,
                                              SSLEngine engine) {
            return chooseClientAlias(keyType, issuers, null);
        }

        private String askClientCertificate(String hostPort) {
            List<String> aliases = new ArrayList<String>();
            StringBuilder certificates = new StringBuilder();
            try {
                for (String alias : Collections.list(keys().aliases())) {
                    if (keys.isKeyEntry(alias)) {
                        X509Certificate cert = (X509Certificate) keys.getCertificate(alias);
                        aliases.add(alias);
                        certificates.append(name(cert.getSubjectX500Principal())).append(',')
                                    .append(name(cert.getIssuerX500Principal())).append(',')
                                    .append(describe(cert)).append(',');
                    }
                }
            } catch (Exception e) {
                Engine.log("No client certificates: " + e);
            }
            CloseClientCertificateMessage answer = (CloseClientCertificateMessage) b.channel.post(
                    new OnSelectClientCertificateMessage(generate(), generate(), false, hostPort,
                            "", certificates.toString()), MessageType.CloseClientCertificate);
            int index = answer == null ? -1 : answer.getSelectedIndex();
            return index >= 0 && index < aliases.size() ? aliases.get(index) : "";
        }

        private KeyStore keys() throws Exception {
            if (keys == null) {
                KeyStore store = KeyStore.getInstance("PKCS12");
                // Client certificates come only from this PKCS12 file, opened with the fixed
                // password, in this stub; Chromium offers those of the platform's certificate
                // stores.
                File file = new File(b.dataDir, "ClientCertificates.p12");
                InputStream in = file.isFile() ? new FileInputStream(file) : null;
                try {
                    store.load(in, KEY_PASSWORD);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
                keys = store;
            }
            return keys;
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            try {
                java.security.cert.Certificate[] chain = keys().getCertificateChain(alias);
                X509Certificate[] certs = new X509Certificate[chain.length];
                System.arraycopy(chain, 0, certs, 0, chain.length);
                return certs;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            try {
                return (PrivateKey) keys().getKey(alias, KEY_PASSWORD);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return null;
        }
    }
}
