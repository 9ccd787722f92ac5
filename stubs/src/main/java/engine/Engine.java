// Stand-in for the engine process: start, the Main channel and message dispatch.
package engine;

import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageField;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.PingMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in's entry point: {@code <port> <pid> [switches]}. It connects the Main channel and
 * dispatches every message to the handler registered for its type. Each area (navigation,
 * painting, ...) is a class whose static {@code register()}, called from {@link #main}, adds its
 * handlers and hooks. A handler answers a request on the channel it came on
 * ({@link Browser#channel} or {@link Browser#render}) with the request's uid; a callback that
 * needs the library's answer uses {@link Connection#post}. Requests nobody handles, or whose
 * handler fails, are answered with empty reply fields.
 */
public final class Engine {

    /**
     * Handles one message of a browser (null on the Main channel).
     */
    interface Handler {
        void handle(Browser browser, Message message) throws Exception;
    }

    /**
     * Runs at a point of a browser's life, e.g. after each load.
     */
    interface Hook {
        void run(Browser browser) throws Exception;
    }

    /**
     * Asked before a load of url into the browser (index as in {@link Navigation#load}), and again
     * after a redirect; false cancels the load.
     */
    interface Check {
        boolean allows(Browser browser, Page page, int index, String url, boolean redirect)
                throws Exception;
    }

    static final Map<MessageType, Handler> handlers = new ConcurrentHashMap<MessageType, Handler>();
    /** Handlers run at once on the channel's reader thread; they must not block. */
    static final Map<MessageType, Handler> immediate = new ConcurrentHashMap<MessageType, Handler>();
    static final List<Hook> afterLoad = new CopyOnWriteArrayList<Hook>();
    static final List<Check> beforeLoad = new CopyOnWriteArrayList<Check>();
    private static final AtomicInteger channelIds = new AtomicInteger(1 << 30);
    static final Map<Integer, Browser> browsers = new ConcurrentHashMap<Integer, Browser>();
    private static final Set<MessageType> unserved =
            Collections.newSetFromMap(new ConcurrentHashMap<MessageType, Boolean>());
    static final ExecutorService mainQueue = Executors.newSingleThreadExecutor();
    static int port;
    static List<String> switches;
    static Connection main;

    private Engine() {
    }

    public static void main(String[] args) throws Exception {
        port = Integer.parseInt(args[0]);
        switches = new ArrayList<String>(Arrays.asList(args).subList(2, args.length));
        register();
        Navigation.register();
        Painter.register();
        Scripts.register();
        Windows.register();
        Settings.register();
        Resources.register();
        Printing.register();
        Network.register();
        Dom.register();
        Input.register();
        main = new Connection(port, 0, 0, ChannelType.Main, null);
    }

    /** Queued handlers run in order on the browser's queue (or the Main queue). */
    static void on(MessageType type, Handler handler) {
        handlers.put(type, handler);
    }

    static void onImmediate(MessageType type, Handler handler) {
        immediate.put(type, handler);
    }

    static boolean allows(Browser browser, Page page, int index, String url, boolean redirect)
            throws Exception {
        for (Check check : beforeLoad) {
            if (!check.allows(browser, page, index, url, redirect)) {
                return false;
            }
        }
        return true;
    }

    /** An id for a channel the stand-in opens itself, far above the library's ids (from 1). */
    static int newChannelId() {
        return channelIds.incrementAndGet();
    }

    static String switchValue(String name) {
        for (String s : switches) {
            if (s.startsWith(name + "=")) {
                return s.substring(name.length() + 1);
            }
        }
        return null;
    }

    static void log(String text) {
        System.out.println("[engine] " + text);
    }

    private static void register() {
        on(MessageType.CreateBrowser, new Handler() {
            public void handle(Browser browser, Message message) throws Exception {
                CreateBrowserMessage msg = (CreateBrowserMessage) message;
                Browser created = new Browser(msg);
                created.open(port);
                browsers.put(created.id, created);
            }
        });
        onImmediate(MessageType.Shutdown, new Handler() {
            public void handle(Browser browser, Message message) {
                main.close();
                for (Browser b : browsers.values()) {
                    b.dispose();
                }
                System.exit(0);
            }
        });
        onImmediate(MessageType.Ping, new Handler() {
            public void handle(Browser browser, Message message) {
                browser.channel.send(new PingMessage(message.getUID(), !browser.disposed));
            }
        });
        onImmediate(MessageType.DisposeBrowser, new Handler() {
            public void handle(Browser browser, Message message) {
                browser.dispose();
            }
        });
    }

    static void dispatch(final Connection connection, final Message message) {
        final Browser browser = connection.browser;
        if (browser != null && connection == browser.channel) {
            browser.viewCreated();
        }
        Handler now = immediate.get(message.getType());
        if (now != null) {
            run(now, browser, message, connection);
            return;
        }
        final Handler handler = handlers.get(message.getType());
        Runnable task = new Runnable() {
            public void run() {
                Engine.run(handler, browser, message, connection);
            }
        };
        if (browser != null) {
            synchronized (browser) {
                if (browser.nested != null) {
                    browser.nested.add(task);
                    return;
                }
            }
        }
        try {
            (browser == null ? mainQueue : browser.queue).execute(task);
        } catch (RejectedExecutionException e) {
            // The browser is disposed.
        }
    }

    private static void run(Handler handler, Browser browser, Message message,
                            Connection connection) {
        try {
            if (handler != null) {
                handler.handle(browser, message);
                return;
            }
            if (!message.getType().isCallback() && unserved.add(message.getType())) {
                log("Not served yet, answered empty: " + message.getType());
            }
        } catch (Exception e) {
            log("Failed to handle " + message.getType() + ": " + e);
            e.printStackTrace(System.out);
        }
        if (!message.getType().isCallback()) {
            connection.send(emptied(message));
        }
    }

    /** The request itself as its reply: fields as sent, null strings made empty. */
    private static Message emptied(Message message) {
        for (Class<?> c = message.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(MessageField.class) && field.getType() == String.class) {
                    field.setAccessible(true);
                    try {
                        if (field.get(message) == null) {
                            field.set(message, "");
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return message;
    }

    static void closed(Connection connection) {
        if (connection.type == ChannelType.Main) {
            System.exit(0);
        }
        if (connection.browser != null && connection == connection.browser.channel) {
            connection.browser.dispose();
        }
    }
}
