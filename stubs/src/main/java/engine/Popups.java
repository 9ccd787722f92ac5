// Stand-in for the engine process: the option lists of <select> elements as pop-up widgets.
package engine;

import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardMouseMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShowPopupWidgetMessage;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * Shows a select's options in a pop-up widget: a view of its own on a Browser channel that
 * OnShowPopupWidget names, which paints the options as a page of lines. A click on an option
 * makes it the select's value (with a change event) and closes the pop-up; DisposePopup closes it.
 */
final class Popups {

    /** The select each open pop-up (a browser with only a Browser channel) shows. */
    private static final Map<Browser, Element> selects = new ConcurrentHashMap<Browser, Element>();
    private static final Map<Browser, Browser> owners = new ConcurrentHashMap<Browser, Browser>();

    private Popups() {
    }

    /** Opens the pop-up under the select's box, as wide as the box or its longest option. */
    static void show(Browser b, Element select) throws Exception {
        Rectangle at = null;
        for (Painter.Box box : Painter.layout(b)) {
            at = box.node == select ? box.bounds : at;
        }
        Elements options = select.select("option");
        if (at == null || options.isEmpty()) {
            return;
        }
        int id = Engine.newChannelId();
        Browser popup = new Browser(new CreateBrowserMessage(generate(), id, b.contextId,
                b.cacheDir, b.memoryDir, b.dataDir, b.language, 0, "", "", ""));
        Page list = new Page("about:blank", null, null, null, null);
        list.document = Document.createShell("");
        for (Element option : options) {
            list.document.body().appendElement("div").text(option.text());
        }
        popup.page = list;
        popup.width = b.width;
        popup.height = b.height;
        int width = at.width;
        int height = 0;
        for (Painter.Box box : Painter.layout(popup)) {
            if (box.text != null) {
                width = Math.max(width, box.bounds.x + box.bounds.width + Painter.MARGIN);
                height = box.bounds.y + box.bounds.height + Painter.MARGIN;
            }
        }
        popup.width = width;
        popup.height = height;
        selects.put(popup, select);
        owners.put(popup, b);
        popup.channel = new Connection(Engine.port, id, b.id, ChannelType.Browser, popup);
        popup.render = popup.channel;
        b.channel.post(new OnShowPopupWidgetMessage(generate(), id,
                new Rectangle(at.x, at.y + at.height, width, height)));
    }

    /**
     * Handles the input of a pop-up (returns false for other browsers): a mouse release on an
     * option chooses it, DisposePopup closes it.
     */
    static boolean handle(Browser popup, Message message) {
        final Element select = selects.get(popup);
        final Browser owner = owners.get(popup);
        if (select == null || owner == null) {
            return false;
        }
        if (message.getType() == MessageType.DisposePopup) {
            close(popup);
            return true;
        }
        // Unlike Chromium's pop-up, this one ignores keys. Arrow keys and Enter end up here and do
        // nothing.
        ForwardMouseMessage m = message instanceof ForwardMouseMessage
                                ? (ForwardMouseMessage) message : null;
        Painter.Box box = m != null && m.getId() == MouseEvent.MOUSE_RELEASED
                          ? Painter.boxAt(popup, m.getX(), m.getY()) : null;
        if (box != null && box.text != null) {
            final int index = box.node.elementSiblingIndex();
            try {
                owner.queue.execute(new Runnable() {
                    public void run() {
                        choose(owner, select, index);
                    }
                });
            } catch (RejectedExecutionException e) {
                // The owner is disposed.
            }
            close(popup);
        }
        return true;
    }

    private static void choose(Browser b, Element select, int index) {
        Elements options = select.select("option");
        for (int i = 0; i < options.size(); i++) {
            // Unlike Chromium, this stub chooses a disabled option too.
            if (i == index) {
                options.get(i).attr("selected", true);
            } else {
                options.get(i).removeAttr("selected");
            }
        }
        // Unlike Chromium, this fires change even when the option was already selected, and fires
        // no input event before it.
        Dom.dispatch(b, select, "change");
        try {
            Painter.paint(b);
        } catch (Exception e) {
            Engine.log("Failed to paint after choosing an option: " + e);
        }
    }

    /** Closes the pop-up's channel, which hides it in the library. */
    static void close(Browser popup) {
        selects.remove(popup);
        if (owners.remove(popup) != null) {
            popup.dispose();
        }
    }
}
