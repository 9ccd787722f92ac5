// Stand-in for the engine process: fetches what a page asks for (about:, data:, file:, http(s):).
package engine;

import com.teamdev.jxbrowser.chromium.events.NetError;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Base64;
import javax.net.ssl.SSLException;

/**
 * Turns a page's request into a {@link Response}, or a {@link LoadError} carrying a net error
 * code.
 */
final class Loader {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String DEFAULT_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) EngineStandIn/1.0";

    private Loader() {
    }

    /** The --user-agent switch, else the stand-in's own. */
    static String userAgent() {
        // Without the --user-agent switch every HTTP request sends this stub's own fixed string,
        // unlike Chromium, whose default user agent names the Chrome version and platform.
        String userAgent = Engine.switchValue("--user-agent");
        return userAgent == null ? DEFAULT_USER_AGENT : userAgent;
    }

    static final class Response {
        String url;
        int status;
        String mimeType;
        String charset;
        byte[] body;
        /** For a download (see {@link Downloads#isDownload}): its connection and unread body. */
        URLConnection connection;
        InputStream download;
    }

    static final class LoadError extends Exception {
        final int code;

        LoadError(int code) {
            super("net::ERR_" + NetError.valueOf(code).name());
            this.code = code;
        }
    }

    static Response fetch(Browser browser, Page page) throws LoadError {
        return fetch(browser, page, false);
    }

    /** A main-frame load passes mayDownload: a response to download is then left unread. */
    static Response fetch(Browser browser, Page page, boolean mayDownload) throws LoadError {
        String url = page.originalUrl;
        if (page.data != null) {
            return response(url, 0, page.mimeType, "UTF-8", page.data.getBytes(UTF_8));
        }
        if (url.startsWith("about:")) {
            return response(url, 0, "text/html", "UTF-8", new byte[0]);
        }
        if (url.startsWith("data:")) {
            return data(url);
        }
        if (!url.startsWith("file:") && !url.startsWith("http:") && !url.startsWith("https:")) {
            throw new LoadError(url.matches("[A-Za-z][A-Za-z0-9+.-]*:.*") ? -302 : -300);
        }
        if (!url.startsWith("file:")) {
            return Network.fetch(browser, page, mayDownload);
        }
        try {
            return connect(browser, page, mayDownload);
        } catch (MalformedURLException e) {
            throw new LoadError(-300);
        } catch (FileNotFoundException e) {
            throw new LoadError(-6);
        } catch (UnknownHostException e) {
            throw new LoadError(-105);
        } catch (ConnectException e) {
            throw new LoadError(-102);
        } catch (SocketTimeoutException e) {
            throw new LoadError(-7);
        } catch (SSLException e) {
            throw new LoadError(-107);
        } catch (IOException e) {
            throw new LoadError(browser.fetching == null ? -3 : -2);
        } finally {
            browser.fetching = null;
        }
    }

    private static Response connect(Browser browser, Page page, boolean mayDownload)
            throws IOException {
        URLConnection connection = new URL(page.originalUrl).openConnection();
        browser.fetching = connection;
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        int status = 0;
        InputStream in;
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            http.setRequestProperty("Accept-Language", browser.language);
            http.setRequestProperty("User-Agent", userAgent());
            if (page.extraHeaders != null) {
                for (String line : page.extraHeaders.split("\r?\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        http.setRequestProperty(line.substring(0, colon).trim(),
                                line.substring(colon + 1).trim());
                    }
                }
            }
            if (page.postData != null) {
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                OutputStream out = http.getOutputStream();
                out.write(page.postData);
                out.close();
            }
            status = http.getResponseCode();
            in = status >= 400 ? http.getErrorStream() : http.getInputStream();
        } else {
            in = connection.getInputStream();
        }
        String type = connection.getContentType();
        String charset = null;
        if (type != null && type.toLowerCase().contains("charset=")) {
            charset = type.substring(type.toLowerCase().indexOf("charset=") + 8)
                    .replace("\"", "").split(";")[0].trim();
        }
        boolean download = mayDownload && in != null && Downloads.isDownload(connection, status);
        byte[] body = in == null || download ? new byte[0] : readAll(in);
        Response response = response(canonical(connection.getURL().toString()), status,
                type == null ? "text/html" : type.split(";")[0].trim(), charset, body);
        if (download) {
            response.connection = connection;
            response.download = in;
        }
        return response;
    }

    /** Writes file URLs the way the engine shows them: file:///path. */
    static String canonical(String url) {
        return url.matches("file:/[^/].*") ? "file://" + url.substring(5) : url;
    }

    private static Response data(String url) throws LoadError {
        int comma = url.indexOf(',');
        if (comma < 0) {
            throw new LoadError(-300);
        }
        String meta = url.substring(5, comma);
        String payload = url.substring(comma + 1);
        boolean base64 = meta.endsWith(";base64");
        if (base64) {
            meta = meta.substring(0, meta.length() - 7);
        }
        String[] params = meta.split(";");
        String charset = null;
        for (String param : params) {
            if (param.startsWith("charset=")) {
                charset = param.substring(8);
            }
        }
        byte[] body;
        try {
            body = percentDecode(payload);
            if (base64) {
                body = Base64.getMimeDecoder().decode(body);
            }
        } catch (IllegalArgumentException e) {
            throw new LoadError(-300);
        }
        // With no charset parameter the response charset stays null here, unlike Chromium, which
        // gives a data URL with no charset US-ASCII.
        return response(url, 0, params[0].isEmpty() ? "text/plain" : params[0], charset, body);
    }

    private static byte[] percentDecode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = text.getBytes(UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length) {
                // A '%' followed by two characters that are not hex digits makes parseInt throw,
                // which data() turns into error -300. Chromium instead keeps such a sequence as
                // the literal bytes.
                out.write(Integer.parseInt(new String(bytes, i + 1, 2, UTF_8), 16));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Response response(String url, int status, String mimeType, String charset,
                                     byte[] body) {
        Response response = new Response();
        response.url = url;
        response.status = status;
        response.mimeType = mimeType;
        response.charset = charset;
        response.body = body;
        return response;
    }
}
