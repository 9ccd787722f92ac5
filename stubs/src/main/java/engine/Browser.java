// Stand-in for the engine process: one browser, its channels, queue, history and view size.
package engine;

import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRenderViewCreatedMessage;

import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A browser made by CreateBrowser. Its Browser channel and Render channel share its id; messages
 * of both run in order on its queue. {@link #page} is the page shown, an entry of
 * {@link #history}.
 */
final class Browser {

    static final long MAIN_FRAME_ID = 1;

    final int id;
    final int contextId;
    final String cacheDir;
    final String memoryDir;
    final String dataDir;
    final String language;
    final Proxies proxies;
    final ExecutorService queue = Executors.newSingleThreadExecutor();
    /** While the queue's thread waits in {@link Connection#postNested}, the messages it runs. */
    BlockingQueue<Runnable> nested;
    final List<Page> history = new ArrayList<Page>();
    volatile Page page;
    int historyIndex = -1;
    int width;
    int height;
    volatile boolean loading;
    volatile boolean disposed;
    /** The connection of the load in progress, disconnected by Stop. */
    volatile URLConnection fetching;
    Connection channel;
    Connection render;
    private boolean viewCreated;

    Browser(CreateBrowserMessage msg) {
        id = msg.getChannelId();
        contextId = msg.getBrowserContextId();
        cacheDir = msg.getCacheDir();
        memoryDir = msg.getMemoryDir();
        dataDir = msg.getDataDir();
        language = msg.getAcceptLanguage();
        proxies = new Proxies(msg);
    }

    void open(int port) throws IOException {
        render = new Connection(port, id, id, ChannelType.Render, this);
        channel = new Connection(port, id, id, ChannelType.Browser, this);
    }

    /**
     * Tells the library the view exists once it talks on the Browser channel, so its listeners
     * are attached by then.
     */
    synchronized void viewCreated() {
        if (!viewCreated) {
            viewCreated = true;
            channel.send(new OnRenderViewCreatedMessage(MessageUIDGenerator.generate()));
        }
    }

    synchronized void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        Engine.browsers.remove(id);
        Navigation.stop(this);
        queue.shutdownNow();
        render.close();
        channel.close();
    }
}
