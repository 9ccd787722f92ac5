/*
 * Process-wide single instance that starts the Chromium side, owns the IPC connection and tracks
 * the live WebViews. The constructor runs startup and environment checks, extracts Chromium when
 * needed and creates the IPC. It then listens for Render channels, creating a RenderProcess for
 * each one and disposing it when the channel goes away. create derives the data, cache and memory
 * directories, asks IPC for a new Browser channel and blocks until it appears, then wraps it in a
 * WebView and registers it. RenderProcess and WebView are matched both ways by the channel's
 * browser id.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.ProxyConfig;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPCException;
import com.teamdev.jxbrowser.chromium.internal.ipc.LatchUtil;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CreateBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

/**
 * WebView manager. This class is singleton.
 */
public enum WebViewManager {

  INSTANCE;

  private static final Logger logger = LoggerProvider.getBrowserLogger();

  private final IPC ipc;
  /**
   * Guarded by this object's monitor; readers get copies from getWebViews.
   */
  private final List<WebView> webViews;
  /**
   * Holds the RenderProcess for each Render channel, keyed by browser id and then by channel id;
   * only the IPC listener below adds or removes entries.
   */
  private final RenderProcessRegistrar renderProcessRegistrar;

  WebViewManager() {

    // Runs once, on first use of INSTANCE, before the environment checks and the extraction.
    StartupTask.getInstance().run();
    Environment.traceEnvironment();
    Environment.checkEnvironment();

    String buildDirPath = BrowserPreferences.getChromiumDir();
    ChromiumExtractor extractor = ChromiumExtractor.create();
    // Extraction into the Chromium directory happens only when the extractor reports it is needed.
    if (extractor.shouldExtract(buildDirPath)) {
      extractor.extract(buildDirPath);
    }

    ipc = IPC.create();
    webViews = new ArrayList<WebView>();
    renderProcessRegistrar = new RenderProcessRegistrar();
    // Registered before any Browser channel is requested, so Render channels added later are seen.
    ipc.addIPCListener(new IPCListener() {
      @Override
      public final void onChannelAdded(final Channel channel) {
        if (channel.getType() == ChannelType.Render) {
          final RenderProcess process = new RenderProcess(channel);
          renderProcessRegistrar
              .registerRenderProcess(channel.getChannelId(), channel.getBrowserId(), process);
          logger.info("RenderProcess has been created for channel: " + channel);
        }
      }

      @Override
      public final void onChannelRemoved(final Channel channel) {
        if (channel.getType() == ChannelType.Render) {
          final RenderProcess process = renderProcessRegistrar
              .unregisterRenderProcess(channel.getChannelId(), channel.getBrowserId());
          // Disposes only when the registrar still held the process, so a channel reported as
          // removed twice is not disposed twice.
          if (process != null) {
            process.dispose();
          }
          logger.info("RenderProcess has been removed for channel: " + channel);
        }
      }
    });

    final Runtime runtime = Runtime.getRuntime();
    // The hook shuts IPC down when the JVM exits, even if WebViews are still open.
    runtime.addShutdownHook(new Thread(new Runnable() {
      public final void run() {
        ipc.shutdown();
      }
    }));
  }

  public final IPC getIPC() {
    return ipc;
  }

  /**
   * Several Render channels can share a browser id; the registrar returns the one with the
   * greatest channel id, or null if none is registered.
   */
  public final synchronized RenderProcess getRenderProcess(final WebView view) {
    long browserId = view.getChannel().getBrowserId();
    return renderProcessRegistrar.getRenderProcess(browserId);
  }

  /**
   * Searches a copy of the list and returns the first view whose channel has the same browser id,
   * or null. RenderProcess calls this for each incoming request.
   */
  public final synchronized WebView getWebView(final RenderProcess process) {
    long browserId = process.getChannel().getBrowserId();
    final List<WebView> allWebViews = getWebViews();
    for (WebView internalWebView : allWebViews) {
      if (internalWebView.getChannel().getBrowserId() == browserId) {
        return internalWebView;
      }
    }
    return null;
  }

  public final synchronized List<WebView> getWebViews() {
    return new ArrayList<WebView>(webViews);
  }

  public final synchronized void addWebView(WebView webView) {
    // Adding the same view twice keeps a single entry.
    if (!webViews.contains(webView)) {
      webViews.add(webView);
    }
  }

  public final void removeWebView(final WebView webView) {
    synchronized (this) {
      webViews.remove(webView);
      // Removing the last view stops IPC; a view created meanwhile waits for the stop and then
      // starts IPC again.
      if (webViews.isEmpty()) {
        ipc.stop();
      }
    }
  }

  /**
   * getWebView only finds the view after addWebView, which runs after the default handlers are
   * set. Requests handled by RenderProcess therefore cannot reach a view whose handlers are not
   * yet in place.
   */
  public final synchronized WebView create(final Channel channel, final BrowserContext context) {
    final Widget widget = new Widget(channel, ipc);
    final WidgetView view = new WidgetView(widget);
    final WebView webView = new WebView(view, context);

    webView.initializeDefaultHandlers();

    if (Environment.isMac()) {
      view.setMacShortcutSupport(new MacShortcutSupport(webView));
    }

    addWebView(webView);

    return webView;
  }

  public final synchronized WebView create(BrowserContext context,
                                           int rendererType,
                                           ProxyConfig proxyConfig,
                                           NetworkDelegateImpl networkDelegate,
                                           ZoomListenerImpl zoomListener) {
    String dataDir = context.getDataDir();
    // For example, on a Unix-style system dataDir "/data" gives cacheDir "/data/Cache". A null or
    // empty dataDir gives "", and createBrowserChannel rejects that dataDir anyway.
    String cacheDir = dataDir == null || dataDir.isEmpty() ? "" :
                      dataDir + File.separator + "Cache";
    String memDir;

    // Windows passes no memory directory. Other systems use <dataDir>/Memory, or Memory under the
    // default Chromium directory when dataDir is null or empty.
    if (Environment.isWindows()) {
      memDir = "";
    } else {
      memDir = BrowserPreferences.getDefaultChromiumDir() + File.separator + "Memory";
      if (!(dataDir == null || dataDir.isEmpty())) {
        memDir = dataDir + File.separator + "Memory";
      }
    }

    Channel channel = createBrowserChannel(dataDir, cacheDir, memDir, context.getAcceptLanguage(),
                                           proxyConfig, rendererType);

    // Both are bound to the IPC main channel, not to the new Browser channel.
    networkDelegate.initialize(getIPC().getMainChannel());
    zoomListener.initialize(getIPC().getMainChannel());

    return create(channel, context);
  }

  private Channel createBrowserChannel(String dataPath, String cachePath, String memDir,
                                       final String lang, final ProxyConfig proxy,
                                       final int rendererType) {

    // All arguments are checked before any directory is created or any message is sent.
    if (dataPath == null || dataPath.isEmpty()) {
      throw new IllegalArgumentException("The dataDir parameter cannot be null or empty");
    }

    if (lang == null || lang.isEmpty()) {
      throw new IllegalArgumentException("The locale parameter cannot be null or empty");
    }

    if (cachePath == null) {
      throw new IllegalArgumentException("The cacheDir parameter cannot be null");
    }

    // The memory dir is required on Mac.
    if (Environment.isMac() && (memDir == null || memDir.isEmpty())) {
      throw new IllegalArgumentException("The memoryDir parameter cannot be null or empty");
    }

    ProxyParams proxyParams = ProxyParams.from(proxy);

    FileUtil.createDirs(dataPath);
    if (!cachePath.isEmpty()) {
      FileUtil.createDirs(cachePath);
    }

    if (!memDir.isEmpty()) {
      FileUtil.createDirs(memDir);
    }

    // The fresh id goes into the create request, and the listener uses it to recognize the Browser
    // channel made for this call.
    final int ID = ChannelIDGenerator.generate();

    final CountDownLatch latch = new CountDownLatch(1);

    IPCListener listener = new IPCAdapter() {
      @Override
      public final void onChannelAdded(final Channel channel) {
        if (channel.getType() == ChannelType.Browser && channel.getChannelId() == ID) {
          latch.countDown();
        }
      }
    };

    // IPC is started first, and the listener is added before the request is sent, so the
    // channel-added event for this id cannot be missed.
    this.ipc.start();
    this.ipc.addIPCListener(listener);
    this.ipc.send(new CreateBrowserMessage(
        MessageUIDGenerator.generate(), ID, rendererType, cachePath, memDir,
        dataPath, lang, proxyParams.getProxyType(), proxyParams.getProxyRules(),
        proxyParams.getProxyBypassRules(), proxyParams.getProxyAutoConfigURL()));

    try {
      // Blocks until the listener releases the latch. The listener is removed in finally, whether
      // the wait ends normally or throws.
      LatchUtil.await(latch, new IPCException("Failed to get Browser channel " + ID));
    } finally {
      this.ipc.removeIPCListener(listener);
    }

    // The channel is fetched by id and type after the wait; a null result is reported with the
    // same IPCException message.
    Channel channel = this.ipc.getChannel(ID, ChannelType.Browser);

    if (channel == null) {
      throw new IPCException("Failed to get Browser channel " + ID);
    }

    return channel;
  }
}
