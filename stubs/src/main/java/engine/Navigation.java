// Stand-in for the engine process: loads, their events, and the navigation history.
package engine;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.CanGoBackMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CanGoForwardMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CanGoToOffsetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetCurrentEntryIndexMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetEntryCountMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetEntryMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetHTMLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetTitleMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GoToIndexMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GoToOffsetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.IsLoadingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.LoadDataMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.LoadURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidCommitProvisionalLoadForFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidFailProvisionalLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidFinishLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidStartProvisionalLoadForFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDocumentAvailableInMainFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDocumentLoadedInFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTitleChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RemoveEntryAtIndexMessage;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * Loads pages (each load sends start, commit, document available, title, document loaded and
 * finish, or a provisional failure) and keeps the browser's history.
 */
final class Navigation implements Engine.Handler {

    private static final Pattern META_CHARSET = Pattern.compile("(?i)<meta[^>]*charset");

    private static final long MAIN = Browser.MAIN_FRAME_ID;

    static void register() {
        Navigation navigation = new Navigation();
        MessageType[] queued = {MessageType.LoadURL, MessageType.LoadHTML, MessageType.GetURL,
                MessageType.GetTitle, MessageType.GetHTML, MessageType.Reload,
                MessageType.ReloadIgnoringCache, MessageType.GoBack, MessageType.GoForward,
                MessageType.GoToOffset, MessageType.GoToIndex, MessageType.CanGoBack,
                MessageType.CanGoForward, MessageType.CanGoToOffset, MessageType.GetEntryCount,
                MessageType.GetCurrentEntryIndex, MessageType.GetEntry,
                MessageType.RemoveEntryAtIndex};
        for (MessageType type : queued) {
            Engine.on(type, navigation);
        }
        Engine.onImmediate(MessageType.IsLoading, navigation);
        Engine.onImmediate(MessageType.Stop, navigation);
    }

    public void handle(Browser b, Message message) throws Exception {
        Connection channel = b.channel;
        int uid = message.getUID();
        Page page = b.page;
        int index = b.historyIndex;
        switch (message.getType()) {
            case LoadURL:
                LoadURLMessage url = (LoadURLMessage) message;
                load(b, new Page(Loader.canonical(url.getURL()), url.getExtraHeaders(),
                                 url.getPostData(), null, null), -1);
                break;
            case LoadHTML:
                LoadDataMessage data = (LoadDataMessage) message;
                String base = data.getBaseURL() == null || data.getBaseURL().isEmpty()
                              ? "about:blank" : data.getBaseURL();
                load(b, new Page(base, null, null, data.getData(), data.getMimeType()), -1);
                break;
            case GetURL:
                channel.send(new GetURLMessage(uid, page == null ? "" : page.url));
                break;
            case GetTitle:
                channel.send(new GetTitleMessage(uid, page == null ? "" : page.title));
                break;
            case GetHTML:
                // The frame id is only echoed back: the main page's whole document is sent
                // whichever frame is asked for, unlike Chromium, which returns the HTML of the
                // requested frame.
                channel.send(new GetHTMLMessage(uid, ((GetHTMLMessage) message).getFrameId(),
                        page == null ? "" : page.document.outerHtml()));
                break;
            case IsLoading:
                channel.send(new IsLoadingMessage(uid, b.loading));
                break;
            case Stop:
                stop(b);
                break;
            case Reload:
            case ReloadIgnoringCache:
                if (!Network.mayReload(b, message)) {
                    break;
                }
                goTo(b, index);
                break;
            case GoBack:
                goTo(b, index - 1);
                break;
            case GoForward:
                goTo(b, index + 1);
                break;
            case GoToOffset:
                goTo(b, index + ((GoToOffsetMessage) message).getOffset());
                break;
            case GoToIndex:
                goTo(b, ((GoToIndexMessage) message).getIndex());
                break;
            case CanGoBack:
                channel.send(new CanGoBackMessage(uid, valid(b, index - 1)));
                break;
            case CanGoForward:
                channel.send(new CanGoForwardMessage(uid, valid(b, index + 1)));
                break;
            case CanGoToOffset:
                int offset = ((CanGoToOffsetMessage) message).getOffset();
                channel.send(new CanGoToOffsetMessage(uid, offset, valid(b, index + offset)));
                break;
            case GetEntryCount:
                channel.send(new GetEntryCountMessage(uid, b.history.size()));
                break;
            case GetCurrentEntryIndex:
                channel.send(new GetCurrentEntryIndexMessage(uid, index));
                break;
            case GetEntry:
                GetEntryMessage get = (GetEntryMessage) message;
                int at = get.getFlag() == GetEntryMessage.Flag.CURRENT ? index
                         : get.getFlag() == GetEntryMessage.Flag.AT_INDEX ? get.getValue()
                         : index + get.getValue();
                Page entry = valid(b, at) ? b.history.get(at) : null;
                channel.send(entry == null
                        ? new GetEntryMessage(uid, get.getFlag(), get.getValue(), false, "", "", 0,
                                              0, 0, "")
                        : new GetEntryMessage(uid, get.getFlag(), get.getValue(), true, entry.url,
                                              entry.title, entry.timestamp, entry.pageType,
                                              entry.httpStatus, entry.originalUrl));
                break;
            case RemoveEntryAtIndex:
                int remove = ((RemoveEntryAtIndexMessage) message).getIndex();
                boolean removed = valid(b, remove) && remove != index;
                if (removed) {
                    b.history.remove(remove);
                    b.historyIndex -= remove < index ? 1 : 0;
                }
                channel.send(new RemoveEntryAtIndexMessage(uid, remove, removed));
                break;
            default:
                break;
        }
    }

    /** Aborts the load in progress, if any. */
    static void stop(Browser b) {
        URLConnection connection = b.fetching;
        b.fetching = null;
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
    }

    private static boolean valid(Browser b, int index) {
        return index >= 0 && index < b.history.size();
    }

    static void goTo(Browser b, int index) throws Exception {
        if (valid(b, index)) {
            load(b, b.history.get(index), index);
        }
    }

    /**
     * Loads a page into the main frame. A new page (index -1) becomes the next history entry,
     * dropping the entries after the current one, or replaces the current entry when a URL load
     * gives the same URL; a page from history keeps its place.
     */
    static void load(Browser b, Page page, int index) throws Exception {
        Connection channel = b.channel;
        if (!Engine.allows(b, page, index, page.url, false)) {
            return;
        }
        b.loading = true;
        try {
            channel.send(new OnDidStartProvisionalLoadForFrameMessage(generate(), MAIN, -1, true,
                    page.url, false));
            Document document;
            try {
                Loader.Response response = Loader.fetch(b, page, true);
                if (!response.url.equals(page.originalUrl)
                        && !Engine.allows(b, page, index, response.url, true)) {
                    throw new Loader.LoadError(-3);
                }
                if (response.download != null) {
                    Downloads.start(b, response);
                    throw new Loader.LoadError(-3);
                }
                document = parse(b, response);
                page.url = response.url;
                page.httpStatus = response.status;
            } catch (Exception e) {
                Loader.LoadError error = e instanceof Loader.LoadError ? (Loader.LoadError) e
                                         : new Loader.LoadError(-2);
                Engine.log("Load of " + page.url + " failed: " + e);
                channel.send(new OnDidFailProvisionalLoadMessage(generate(), MAIN, true, page.url,
                        error.code, error.getMessage()));
                return;
            }
            page.document = document;
            page.title = document.title().isEmpty() ? page.url : document.title();
            page.timestamp = System.currentTimeMillis();
            if (index < 0 && b.page != null && b.page.url.equals(page.url)
                    && page.postData == null && page.data == null) {
                index = b.historyIndex;
            }
            if (index < 0) {
                while (b.history.size() > b.historyIndex + 1) {
                    b.history.remove(b.history.size() - 1);
                }
                b.history.add(page);
                b.historyIndex = b.history.size() - 1;
            } else {
                b.history.set(index, page);
                b.historyIndex = index;
            }
            b.page = page;
            // Commit, document-available, title, document-loaded and finish are all sent in one
            // go, after the whole body has been read and parsed. Chromium instead commits as soon
            // as the response starts arriving and sends the later events as parsing and loading go
            // on.
            channel.send(new OnDidCommitProvisionalLoadForFrameMessage(generate(), MAIN, page.url,
                    true, 0));
            channel.send(new OnDocumentAvailableInMainFrameMessage(generate()));
            channel.send(new OnTitleChangeMessage(generate(), page.title));
            channel.send(new OnDocumentLoadedInFrameMessage(generate(), MAIN));
            for (Engine.Hook hook : Engine.afterLoad) {
                hook.run(b);
            }
            channel.send(new OnDidFinishLoadMessage(generate(), MAIN, true, page.url));
        } finally {
            b.loading = false;
        }
    }

    /**
     * A response's document. Without a charset in the response or a meta tag, the text is read in
     * the browser's default encoding.
     */
    static Document parse(Browser b, Loader.Response response) throws Exception {
        String mime = response.mimeType.toLowerCase();
        String charset = response.charset;
        if (charset == null && !META_CHARSET.matcher(new String(response.body, "ISO-8859-1")).find()) {
            String encoding = Settings.preferences(b).getDefaultEncoding();
            charset = encoding == null || encoding.isEmpty() ? null : encoding;
        }
        if (mime.contains("html") || mime.contains("xml")) {
            return Jsoup.parse(new ByteArrayInputStream(response.body), charset,
                               response.url, Parser.htmlParser().setTrackPosition(true));
        }
        // Every MIME type that does not contain html or xml gets a shell document: an img element
        // for images, or the body as text in a pre element. Chromium also hands other types such
        // as PDF or JSON to its own viewers.
        Document document = Document.createShell(response.url);
        if (mime.startsWith("image/")) {
            document.body().appendElement("img").attr("src", response.url);
        } else {
            document.body().appendElement("pre").text(new String(response.body,
                    Charset.forName(charset == null ? "UTF-8" : charset)));
        }
        return document;
    }
}
