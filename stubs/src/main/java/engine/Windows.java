// Stand-in for the engine process: pop-up windows, window.close() and the load handler.
package engine;

import com.teamdev.jxbrowser.chromium.LoadParams;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnAddNewContentsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHandleLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShouldCreateWebContentsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnWindowCloseMessage;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * Opens pop-up browsers for the library, closes the ones a script opened, and asks the
 * library's load handler (OnHandleLoadMessage on the Render channel) before each load.
 */
final class Windows {

    /** Ids of the browsers a script opened, which a script may close. */
    private static final Set<Integer> opened =
            Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    private Windows() {
    }

    static void register() {
        Engine.beforeLoad.add(new Engine.Check() {
            public boolean allows(Browser b, Page page, int index, String url, boolean redirect) {
                boolean backForward = index >= 0 && index != b.historyIndex;
                boolean reload = index >= 0 && index == b.historyIndex;
                if (!redirect && !Scripts.mayUnload(b, reload)) {
                    return false;
                }
                LoadParams.LoadType type = backForward ? LoadParams.LoadType.BACK_FORWARD
                        : reload ? LoadParams.LoadType.RELOAD
                        : page.postData != null ? LoadParams.LoadType.FORM_SUBMITTED
                        : LoadParams.LoadType.OTHER;
                OnHandleLoadMessage reply = (OnHandleLoadMessage) b.render.post(
                        new OnHandleLoadMessage(generate(), url, type.ordinal(),
                                LoadParams.LoadPolicy.CURRENT_TAB.ordinal(), redirect,
                                backForward, false));
                return reply == null || !reply.isCancel();
            }
        });
    }

    /**
     * Opens a pop-up showing url when the library's pop-up handler agrees: a new browser with its
     * own channels, announced by OnAddNewContents with the position and size that the features
     * ("left=20,top=30,width=300,height=200") give, then loads url into it. Returns null when the
     * library refuses.
     */
    static Browser open(Browser opener, final String url, String name, String features) {
        OnShouldCreateWebContentsMessage answer = (OnShouldCreateWebContentsMessage)
                opener.channel.post(new OnShouldCreateWebContentsMessage(generate(), name, url, true));
        if (answer == null || !answer.isShouldCreate()) {
            return null;
        }
        int id = Engine.newChannelId();
        final Browser popup = new Browser(new CreateBrowserMessage(generate(), id,
                opener.contextId, opener.cacheDir, opener.memoryDir, opener.dataDir,
                opener.language, 0, "", "", ""));
        try {
            popup.open(Engine.port);
        } catch (IOException e) {
            Engine.log("Failed to open the pop-up for " + url + ": " + e);
            return null;
        }
        Engine.browsers.put(id, popup);
        opened.add(id);
        Rectangle bounds = new Rectangle();
        // Only "left", "top", "width" and "height" with all-digit values count here. The HTML
        // window.open rules also ignore case, accept screenx, screeny, innerwidth and innerheight,
        // split on spaces too, and read leading digits as in "300px".
        for (String feature : features.split(",")) {
            String[] pair = feature.trim().split("=", 2);
            int value = pair.length == 2 && pair[1].trim().matches("\\d+")
                        ? Integer.parseInt(pair[1].trim()) : 0;
            bounds.x = "left".equals(pair[0]) ? value : bounds.x;
            bounds.y = "top".equals(pair[0]) ? value : bounds.y;
            bounds.width = "width".equals(pair[0]) ? value : bounds.width;
            bounds.height = "height".equals(pair[0]) ? value : bounds.height;
        }
        opener.channel.post(new OnAddNewContentsMessage(generate(), id, bounds));
        popup.viewCreated();
        final Page page = new Page(Loader.canonical(url), null, null, null, null);
        popup.queue.execute(new Runnable() {
            public void run() {
                try {
                    Navigation.load(popup, page, -1);
                } catch (Exception e) {
                    Engine.log("Pop-up load of " + url + " failed: " + e);
                }
            }
        });
        return popup;
    }

    /** What window.open gives the script: an object whose close() closes the pop-up. */
    static Scriptable handle(Context cx, Scriptable scope, final Browser popup) {
        Scriptable window = cx.newObject(scope);
        BaseFunction close = new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                close(popup);
                return Undefined.instance;
            }
        };
        ScriptRuntime.setFunctionProtoAndParent(close, scope);
        window.put("close", window, close);
        return window;
    }

    /** Asks the library to close the browser (OnWindowClose), if a script opened it. */
    static void close(Browser b) {
        // Only script-opened ids may close here. By the HTML rules, a top-level window whose
        // history has one entry may also be closed by script.
        if (opened.remove(b.id)) {
            b.channel.send(new OnWindowCloseMessage(generate()));
        } else {
            Scripts.console(b, 2, 0, "Scripts may close only the windows that were opened by them.",
                    b.page == null ? "" : b.page.url);
        }
    }
}
