// Stand-in for the engine process: a page's resources, its plugin content and saving the page.
package engine;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.SavePageType;
import com.teamdev.jxbrowser.chromium.internal.PluginInfoParser;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetPluginsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRequestPluginStateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SaveWebPageMessage;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * After each load, fetches what the page uses: images (when the preferences load them),
 * scripts (when JavaScript is on), style sheets, and the content of {@code <embed>} and
 * {@code <object>} elements. That content is the work of the stand-in's one plugin, which takes
 * the types the stand-in can show; the library's PluginFilter is asked (OnRequestPluginState)
 * before each such element is loaded. SaveWebPage writes the page with what was fetched: as HTML
 * with the resources in a folder it points to, or as one MHTML file.
 */
final class Resources {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String SELECTOR =
            "img[src], script[src], link[rel=stylesheet][href], embed[src], object[data]";
    private static final List<String> PLUGIN_TYPES =
            Arrays.asList("text/plain", "text/html", "image/png", "image/jpeg", "image/gif");
    private static final String PLUGIN = "Inline content" + PluginInfoParser.FIELD_DELIMITER
            + "internal" + PluginInfoParser.FIELD_DELIMITER + "1.0"
            + PluginInfoParser.FIELD_DELIMITER + "Shows embedded text, HTML and images"
            + PluginInfoParser.FIELD_DELIMITER
            + String.join(PluginInfoParser.MIME_TYPE_DELIMITER, PLUGIN_TYPES);
    /** What each page fetched, by absolute URL, in document order. */
    private static final Map<Page, Map<String, byte[]>> fetched =
            Collections.synchronizedMap(new WeakHashMap<Page, Map<String, byte[]>>());

    private Resources() {
    }

    static void register() {
        Engine.afterLoad.add(new Engine.Hook() {
            public void run(Browser browser) {
                fetch(browser);
            }
        });
        Engine.on(MessageType.GetPlugins, new Engine.Handler() {
            public void handle(Browser browser, Message message) {
                browser.channel.send(new GetPluginsMessage(message.getUID(), PLUGIN));
            }
        });
        Engine.on(MessageType.SaveWebPage, new Engine.Handler() {
            public void handle(Browser browser, Message message) {
                SaveWebPageMessage msg = (SaveWebPageMessage) message;
                boolean saved = false;
                try {
                    saved = save(browser.page, new File(msg.getFilePath()),
                            new File(msg.getDirPath()), msg.getSaveType());
                } catch (IOException e) {
                    Engine.log("Save of the page to " + msg.getFilePath() + " failed: " + e);
                }
                browser.channel.send(new SaveWebPageMessage(msg.getUID(), msg.getFilePath(),
                        msg.getDirPath(), msg.getSaveType(), saved));
            }
        });
    }

    private static void fetch(Browser b) {
        Page page = b.page;
        BrowserPreferences preferences = Settings.preferences(b);
        Map<String, byte[]> resources = new LinkedHashMap<String, byte[]>();
        // Only these attributes are fetched; url() references in style sheets and inline styles,
        // srcset and iframe documents are not, though Chromium loads them.
        for (Element element : page.document.select(SELECTOR)) {
            String tag = element.normalName();
            String url = element.absUrl(source(element));
            boolean wanted = tag.equals("img") ? preferences.isImagesEnabled()
                                                 && preferences.isLoadsImagesAutomatically()
                             : tag.equals("script") ? preferences.isJavaScriptEnabled()
                             : tag.equals("link") || pluginAllows(b, element, url, preferences);
            if (wanted && !url.isEmpty() && !resources.containsKey(url)) {
                try {
                    resources.put(url, Loader.fetch(b, new Page(url, null, null, null, null)).body);
                } catch (Loader.LoadError e) {
                    Engine.log("Load of " + url + " failed: " + e.getMessage());
                }
            }
        }
        fetched.put(page, resources);
    }

    private static String source(Element element) {
        String tag = element.normalName();
        return tag.equals("link") ? "href" : tag.equals("object") ? "data" : "src";
    }

    /** Whether the element's content is loaded: plugins on, a type the plugin takes, allowed. */
    private static boolean pluginAllows(Browser b, Element element, String url,
                                        BrowserPreferences preferences) {
        String type = element.attr("type");
        if (type.isEmpty()) {
            // With no type attribute the type is guessed from the URL's name, where Chromium goes
            // by the Content-Type the server sends.
            type = String.valueOf(URLConnection.guessContentTypeFromName(url));
        }
        if (!preferences.isPluginsEnabled() || !PLUGIN_TYPES.contains(type.toLowerCase())) {
            return false;
        }
        OnRequestPluginStateMessage answer = (OnRequestPluginStateMessage) b.channel.post(
                new OnRequestPluginStateMessage(generate(), PLUGIN, true));
        boolean allowed = answer != null && answer.isAvailable();
        if (!allowed) {
            Engine.log("Plugin content " + url + " blocked");
        }
        return allowed;
    }

    private static boolean save(Page page, File file, File dir, int type) throws IOException {
        if (page == null || page.document == null) {
            return false;
        }
        Map<String, byte[]> resources = fetched.get(page);
        resources = resources == null ? new HashMap<String, byte[]>() : resources;
        if (type == SavePageType.MHTML.getValue()) {
            write(file, mhtml(page, resources));
            return true;
        }
        // Every type other than MHTML, SavePageType.ONLY_HTML included, writes the fetched
        // resources to the folder, whereas the library's HTML-only type saves the page alone.
        Document copy = page.document.clone();
        copy.charset(UTF_8);
        String prefix = dir.getAbsoluteFile().getParentFile()
                .equals(file.getAbsoluteFile().getParentFile())
                        ? dir.getName() + "/"
                        : dir.getAbsoluteFile().toURI().toString().replaceFirst("/?$", "/");
        Map<String, String> names = new HashMap<String, String>();
        for (Element element : copy.select(SELECTOR)) {
            String url = element.absUrl(source(element));
            byte[] body = resources.get(url);
            if (body == null) {
                continue;
            }
            String name = names.get(url);
            if (name == null) {
                String base = url.replaceAll("[?#].*", "").replaceAll(".*/", "")
                        .replaceAll("[^A-Za-z0-9._-]", "_");
                name = base.isEmpty() ? "resource" : base;
                for (int i = 1; names.containsValue(name); i++) {
                    name = i + "_" + base;
                }
                names.put(url, name);
                dir.mkdirs();
                write(new File(dir, name), body);
            }
            element.attr(source(element), prefix + name);
        }
        write(file, copy.outerHtml().getBytes(UTF_8));
        return true;
    }

    private static byte[] mhtml(Page page, Map<String, byte[]> resources) throws IOException {
        String boundary = "----=_Part_" + Long.toHexString(System.nanoTime());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Characters outside printable ASCII in the title become '?', where Chromium encodes them
        // in the Subject header.
        out.write(("MIME-Version: 1.0\r\nSubject: " + page.title.replaceAll("[^ -~]", "?")
                + "\r\nContent-Type: multipart/related; type=\"text/html\"; boundary=\""
                + boundary + "\"\r\n").getBytes(UTF_8));
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        parts.put(page.url, page.document.outerHtml().getBytes(UTF_8));
        parts.putAll(resources);
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            String type = part.getKey().equals(page.url) ? "text/html; charset=utf-8"
                          : URLConnection.guessContentTypeFromName(part.getKey());
            out.write(("\r\n--" + boundary + "\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type)
                    + "\r\nContent-Transfer-Encoding: base64\r\nContent-Location: "
                    + part.getKey() + "\r\n\r\n").getBytes(UTF_8));
            // Every part is base64, the HTML included, which Chromium writes as quoted-printable.
            out.write(Base64.getMimeEncoder().encode(part.getValue()));
        }
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(UTF_8));
        return out.toByteArray();
    }

    static void write(File file, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
