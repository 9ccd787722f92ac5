// Stand-in for the engine process: the frames of a page (its iframes), loaded like the main one.
package engine;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetFramesIdsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetHTMLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.IsFrameExistsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.LoadDataMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.LoadURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidCommitProvisionalLoadForFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidFailProvisionalLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidFinishLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidStartProvisionalLoadForFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDocumentLoadedInFrameMessage;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.Map;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * After each page load, loads the documents of its iframes (and theirs, a few levels deep), each
 * with its own load events; a frame's id is the node id of its iframe. Answers the frame ids and
 * loads or reads a subframe by id; loads and reads of the main frame go on to {@link Navigation}.
 */
final class Frames {

    /**
     * Iframes are loaded at most four levels below the page in this stub, because loadAll stops
     * once depth passes 3; deeper frames are never loaded. Chromium sets no such small fixed limit
     * on nested frames.
     */
    private static final int DEPTH = 3;

    private Frames() {
    }

    static void register() {
        Engine.afterLoad.add(new Engine.Hook() {
            public void run(Browser b) {
                Dom.State s = Dom.state(b);
                loadAll(b, s, s.document, 0);
            }
        });
        Engine.on(MessageType.GetFramesIds, new Engine.Handler() {
            public void handle(Browser b, Message message) {
                StringBuilder ids = new StringBuilder();
                for (Long id : Dom.state(b).frames.keySet()) {
                    ids.append(ids.length() == 0 ? "" : "|").append(id);
                }
                b.render.send(new GetFramesIdsMessage(message.getUID(), ids.toString()));
            }
        });
        Engine.on(MessageType.IsFrameExists, new Engine.Handler() {
            public void handle(Browser b, Message message) {
                long id = ((IsFrameExistsMessage) message).getFrameId();
                b.render.send(new IsFrameExistsMessage(message.getUID(), id,
                        id == Browser.MAIN_FRAME_ID || Dom.state(b).frames.containsKey(id)));
            }
        });
        MessageType[] types = {MessageType.LoadURL, MessageType.LoadHTML, MessageType.GetHTML};
        for (final MessageType type : types) {
            final Engine.Handler main = Engine.handlers.get(type);
            Engine.on(type, new Engine.Handler() {
                public void handle(Browser b, Message message) throws Exception {
                    Dom.State s = Dom.state(b);
                    long id = message instanceof LoadURLMessage
                              ? ((LoadURLMessage) message).getFrameId()
                              : message instanceof LoadDataMessage
                                ? ((LoadDataMessage) message).getFrameId()
                                : ((GetHTMLMessage) message).getFrameId();
                    if (!s.frames.containsKey(id)) {
                        main.handle(b, message);
                    } else if (type == MessageType.GetHTML) {
                        b.channel.send(new GetHTMLMessage(message.getUID(), id,
                                s.frames.get(id).outerHtml()));
                    } else if (type == MessageType.LoadURL) {
                        load(b, s, id, new Page(Loader.canonical(
                                ((LoadURLMessage) message).getURL()), null, null, null, null), 0);
                    } else {
                        LoadDataMessage data = (LoadDataMessage) message;
                        load(b, s, id, new Page(data.getBaseURL() == null
                                || data.getBaseURL().isEmpty() ? "about:blank" : data.getBaseURL(),
                                null, null, data.getData(), data.getMimeType()), 0);
                    }
                }
            });
        }
    }

    /** A frame's document: the main one for -1, -2 and the main frame's id, else a subframe's. */
    static Document document(Dom.State s, long frameId) {
        return frameId == -1 || frameId == -2 || frameId == Browser.MAIN_FRAME_ID ? s.document
               : s.frames.get(frameId);
    }

    private static void loadAll(Browser b, Dom.State s, Document document, int depth) {
        if (document == null || depth > DEPTH) {
            return;
        }
        for (Element frame : document.select("iframe")) {
            String url = frame.absUrl("src").isEmpty() ? frame.attr("src") : frame.absUrl("src");
            load(b, s, s.id(frame), frame.hasAttr("srcdoc")
                    ? new Page("about:srcdoc", null, null, frame.attr("srcdoc"), "text/html")
                    : new Page(url.isEmpty() ? "about:blank" : url, null, null, null, null), depth);
        }
    }

    private static void load(Browser b, Dom.State s, long id, Page frame, int depth) {
        Document owner = s.node(id).ownerDocument();
        long parent = Browser.MAIN_FRAME_ID;
        for (Map.Entry<Long, Document> entry : s.frames.entrySet()) {
            parent = entry.getValue() == owner ? entry.getKey() : parent;
        }
        b.channel.send(new OnDidStartProvisionalLoadForFrameMessage(generate(), id, parent, false,
                frame.url, false));
        try {
            Loader.Response response = Loader.fetch(b, frame);
            Document document = Navigation.parse(b, response);
            s.frames.put(id, document);
            frame.url = response.url;
            frame.document = document;
            b.channel.send(new OnDidCommitProvisionalLoadForFrameMessage(generate(), id,
                    response.url, false, 0));
            b.channel.send(new OnDocumentLoadedInFrameMessage(generate(), id));
            Scripts.runPageScripts(b, frame);
            b.channel.send(new OnDidFinishLoadMessage(generate(), id, false, response.url));
            loadAll(b, s, document, depth + 1);
        } catch (Exception e) {
            Loader.LoadError error = e instanceof Loader.LoadError ? (Loader.LoadError) e
                                     : new Loader.LoadError(-2);
            b.channel.send(new OnDidFailProvisionalLoadMessage(generate(), id, false, frame.url,
                    error.code, error.getMessage()));
        }
    }
}
