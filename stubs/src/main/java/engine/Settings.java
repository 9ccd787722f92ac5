// Stand-in for the engine process: web preferences, zoom and the remote debugging URL.
package engine;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetRemoteDebuggingURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetWebPreferencesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetZoomLevelMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnZoomChangedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.PageZoom;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetZoomLevelMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetZoomMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.UpdateWebPreferencesMessage;

import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * Keeps each browser's web preferences (other areas read them through {@link #preferences}),
 * the zoom levels of a browser context by host (a zoom level L scales painting by 1.2^L; zoom
 * in and out step by 1 within the factors 0.25 to 5), and answers the remote debugging URL from
 * the {@code --remote-debugging-port} switch (no debugger is served).
 */
final class Settings implements Engine.Handler {

    private static final double STEP = Math.log(1.2);
    private static final double MIN = Math.log(0.25) / STEP;
    private static final double MAX = Math.log(5) / STEP;
    private static final Map<Browser, BrowserPreferences> preferences =
            Collections.synchronizedMap(new WeakHashMap<Browser, BrowserPreferences>());
    private static final Map<String, Double> zoomLevels = new ConcurrentHashMap<String, Double>();

    static void register() {
        Settings settings = new Settings();
        MessageType[] queued = {MessageType.GetWebPreferences, MessageType.UpdateWebPreferences,
                MessageType.SetZoomLevel, MessageType.SetZoom, MessageType.GetZoomLevel,
                MessageType.GetRemoteDebuggingURL};
        for (MessageType type : queued) {
            Engine.on(type, settings);
        }
    }

    public void handle(Browser b, Message message) throws Exception {
        int uid = message.getUID();
        switch (message.getType()) {
            case GetWebPreferences:
                b.channel.send(new GetWebPreferencesMessage(uid, preferences(b)));
                break;
            case UpdateWebPreferences:
                preferences.put(b, ((UpdateWebPreferencesMessage) message).getPreferences());
                break;
            case SetZoomLevel:
                setZoomLevel(b, ((SetZoomLevelMessage) message).getZoomLevel());
                break;
            case SetZoom:
                int zoom = ((SetZoomMessage) message).getZoom();
                setZoomLevel(b, zoom == PageZoom.PAGE_ZOOM_RESET.getValue() ? 0
                                : zoomLevel(b) + zoom);
                break;
            case GetZoomLevel:
                b.channel.send(new GetZoomLevelMessage(uid, zoomLevel(b)));
                break;
            case GetRemoteDebuggingURL:
                // A port of 0 gives a URL ending in ":0" here, while Chromium given port 0 picks a
                // free port and reports that one.
                String port = Engine.switchValue("--remote-debugging-port");
                b.channel.send(new GetRemoteDebuggingURLMessage(uid, port == null ? null
                        : "http://127.0.0.1:" + Integer.parseInt(port.trim())));
                break;
            default:
                break;
        }
    }

    /** The browser's preferences, at first the stand-in's defaults. */
    static BrowserPreferences preferences(Browser b) {
        synchronized (preferences) {
            BrowserPreferences result = preferences.get(b);
            if (result == null) {
                result = new BrowserPreferences();
                result.setDefaultEncoding("UTF-8");
                result.setJavaScriptEnabled(true);
                result.setJavaScriptCanOpenWindowsAutomatically(true);
                result.setLoadsImagesAutomatically(true);
                result.setImagesEnabled(true);
                result.setPluginsEnabled(true);
                result.setLocalStorageEnabled(true);
                result.setDatabasesEnabled(true);
                result.setWebAudioEnabled(true);
                result.setApplicationCacheEnabled(true);
                result.setAllowDisplayingInsecureContent(true);
                preferences.put(b, result);
            }
            return result;
        }
    }

    static double zoomFactor(Browser b) {
        return Math.exp(zoomLevel(b) * STEP);
    }

    private static double zoomLevel(Browser b) {
        Double level = zoomLevels.get(zoomKey(b));
        return level == null ? 0 : level;
    }

    private static void setZoomLevel(Browser b, double level) throws Exception {
        level = Math.max(MIN, Math.min(MAX, level));
        if (level == zoomLevel(b)) {
            return;
        }
        zoomLevels.put(zoomKey(b), level);
        Painter.paint(b);
        Engine.main.send(new OnZoomChangedMessage(generate(), b.contextId, level, url(b)));
    }

    /** Zoom is kept per host in a browser context; pages without a host each have their own. */
    private static String zoomKey(Browser b) {
        String url = url(b);
        String host = null;
        try {
            host = new URI(url).getHost();
        } catch (Exception ignored) {
            // Keyed by the whole URL.
        }
        return b.contextId + " " + (host == null ? url : host);
    }

    private static String url(Browser b) {
        Page page = b.page;
        return page == null ? "" : page.url;
    }
}
