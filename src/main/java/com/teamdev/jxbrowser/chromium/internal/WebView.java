/*
 * Implements the Browser interface by turning each call into a message on the channel of the
 * widget that hosts the view, and turning messages that arrive on that channel into listener
 * events and handler calls. Calls that need an answer use postMessage, which returns a reply
 * message whose getters hold the result. Calls that need no answer use sendMessage. DOM,
 * selection, frame and editor-command queries go instead to the RenderProcess that WebViewManager
 * holds for this view. One channel listener, registered in the constructor, dispatches incoming
 * messages by type. It hands most events to a ChromiumEventQueue and answers many requests by
 * sending a message back on the same channel. Dispose ends this flow by blocking further writes
 * and waiting until the browser channel is removed.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserFunction;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.BrowserView;
import com.teamdev.jxbrowser.chromium.CacheStorage;
import com.teamdev.jxbrowser.chromium.Certificate;
import com.teamdev.jxbrowser.chromium.CertificateErrorParams;
import com.teamdev.jxbrowser.chromium.ContextMenuHandler;
import com.teamdev.jxbrowser.chromium.ContextMenuParams;
import com.teamdev.jxbrowser.chromium.CookieStorage;
import com.teamdev.jxbrowser.chromium.DefaultDialogHandler;
import com.teamdev.jxbrowser.chromium.DefaultDownloadHandler;
import com.teamdev.jxbrowser.chromium.DefaultLoadHandler;
import com.teamdev.jxbrowser.chromium.DefaultPopupHandler;
import com.teamdev.jxbrowser.chromium.DefaultPrintHandler;
import com.teamdev.jxbrowser.chromium.DialogHandler;
import com.teamdev.jxbrowser.chromium.DownloadHandler;
import com.teamdev.jxbrowser.chromium.EditorCommand;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.LoadDataParams;
import com.teamdev.jxbrowser.chromium.LoadHTMLParams;
import com.teamdev.jxbrowser.chromium.LoadHandler;
import com.teamdev.jxbrowser.chromium.LoadURLParams;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.MediaType;
import com.teamdev.jxbrowser.chromium.NavigationEntry;
import com.teamdev.jxbrowser.chromium.PluginManager;
import com.teamdev.jxbrowser.chromium.PopupContainer;
import com.teamdev.jxbrowser.chromium.PopupHandler;
import com.teamdev.jxbrowser.chromium.PopupParams;
import com.teamdev.jxbrowser.chromium.PrintHandler;
import com.teamdev.jxbrowser.chromium.ResourceType;
import com.teamdev.jxbrowser.chromium.SavePageType;
import com.teamdev.jxbrowser.chromium.SearchParams;
import com.teamdev.jxbrowser.chromium.SearchResult;
import com.teamdev.jxbrowser.chromium.StopFindAction;
import com.teamdev.jxbrowser.chromium.TerminationStatus;
import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;
import com.teamdev.jxbrowser.chromium.events.ConsoleEvent;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FrameLoadEvent;
import com.teamdev.jxbrowser.chromium.events.LoadEvent;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.NetError;
import com.teamdev.jxbrowser.chromium.events.ProvisionalLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.RenderEvent;
import com.teamdev.jxbrowser.chromium.events.RenderListener;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.StatusEvent;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.events.TitleEvent;
import com.teamdev.jxbrowser.chromium.events.TitleListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPCException;
import com.teamdev.jxbrowser.chromium.internal.ipc.LatchUtil;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.AllowCertificateErrorMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CanGoBackMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CanGoForwardMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CanGoToOffsetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DisposeBrowserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ExecuteJavaScriptMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FindTextMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetCurrentEntryIndexMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetEntryCountMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetEntryMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetHTMLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetRemoteDebuggingURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetTitleMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetWebPreferencesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetZoomLevelMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GoBackMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GoForwardMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GoToIndexMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GoToOffsetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.IsLoadingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.LoadDataMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.LoadURLMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnAddNewContentsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnAllowCertificateErrorMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeDownloadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDownloadUpdatedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCacheClearMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnConsoleMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidCommitProvisionalLoadForFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidFailLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidFailProvisionalLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidFinishLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDidStartProvisionalLoadForFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDocumentAvailableInMainFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDocumentLoadedInFrameMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnFormRepostWarningShowMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnGetParentForWindowlessPluginMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnPrintingDoneMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRenderViewCreatedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRenderViewGoneMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRequestPluginStateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRequestPrintSettingsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunFileChooserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunJavaScriptDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnSearchCompleteMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnSelectClientCertificateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShouldCreateWebContentsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShowContextMenuMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnShowPopupWidgetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnStatusChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTitleChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTooltipChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnWindowCloseMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.PageZoom;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.PingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.PrintMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ReloadIgnoringCacheMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ReloadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RemoveEntryAtIndexMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SaveWebPageMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetZoomLevelMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetZoomMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.StopFindingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.StopMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.UpdateWebPreferencesMessage;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.peer.ComponentPeer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * This class represents common implementation of the {@link Browser}.
 */
public class WebView implements Browser {
  static {
    // Runs once, when the class is initialized, so the native library is loaded before any
    // constructor or other member of this class is used.
    LibraryLoader.getInstance().load();
  }

  private static final Logger logger = LoggerProvider.getBrowserLogger();

  /**
   * The Swing-facing view. Its widget supplies the channel and IPC used by every message this
   * class sends, and sendMessage and postMessage look the channel up through it on each call
   * instead of caching it.
   */
  private final WidgetView widgetView;
  private final BrowserContext browserContext;
  /**
   * The plugin manager and cache storage are kept as their concrete types because the message
   * listener passes plugin-state requests and cache-clear messages to them through handleMessage.
   */
  private final PluginManagerImpl pluginManager;
  private final ChannelCacheStorage cacheStorage;
  private final CookieStorage cookieStorage;
  /**
   * Carries events and deferred handler calls out of the channel listener. disposeBrowser disposes
   * it last, after it has been used to notify the dispose listeners.
   */
  private final ChromiumEventQueue eventQueue;

  /**
   * Listener lists keep insertion order and hold each listener once, because every add method
   * checks contains first. Events are fired with a copy returned by the matching getter, so adding
   * or removing a listener during dispatch does not change the list being walked.
   */
  private final List<LoadListener> loadListeners;
  private final List<TitleListener> titleListeners;
  private final List<ConsoleListener> consoleListeners;
  private final List<RenderListener> renderListeners;
  private final List<DisposeListener> disposeListeners;
  private final List<StatusListener> statusListeners;

  /**
   * The print, dialog and download delegates hold the user's handlers and build the reply message
   * for each request. The channel listener only forwards those replies to the channel.
   */
  private final PrintHandlerDelegate printHandlerDelegate;
  private final DialogHandlerDelegate dialogHandlerDelegate;
  private final DownloadHandlerDelegate downloadHandlerDelegate;

  /**
   * JavaScript-callable functions by name. Registering a name twice replaces the earlier function.
   */
  private final Map<String, BrowserFunction> browserFunctions;
  /**
   * Pending findText calls, keyed by the request ID placed in FindTextMessage. Each entry is
   * removed when the OnSearchComplete with the matching ID arrives.
   */
  private final Map<Integer, SearchCompleteCallback> searchCompleteCallbacks;

  /**
   * These are plain fields that the channel listener reads when a message arrives. With no load
   * handler, certificate errors are refused. With no popup handler, the popup request goes back as
   * it came. With no context menu handler, menu requests are ignored.
   */
  private LoadHandler loadHandler;
  private PopupHandler popupHandler;
  private ContextMenuHandler contextMenuHandler;

  /**
   * Hands a value from one message to the next. It is set from the popup handler's answer to
   * OnShouldCreateWebContents, then read and cleared by the following OnAddNewContents, which
   * carries the new browser channel.
   */
  private PopupContainer popupContainer;

  /**
   * Creates {@link WebView} bound to the channel of the given widget.
   *
   * @param widgetView the widget which is used to interact with the browser.
   * @param browserContext the context of this Browser instance.
   */
  public WebView(final WidgetView widgetView, final BrowserContext browserContext) {
    this.widgetView = widgetView;
    this.browserContext = browserContext;
    browserFunctions = new HashMap<String, BrowserFunction>();
    // The cookie, cache and plugin helpers are all bound to the same widget channel this view
    // talks on.
    cookieStorage = new ChannelCookieStorage(widgetView.getWidget().getChannel());
    cacheStorage = new ChannelCacheStorage(widgetView.getWidget().getChannel());
    pluginManager = new PluginManagerImpl(widgetView.getWidget().getChannel());
    eventQueue = new ChromiumEventQueue();
    titleListeners = new ArrayList<TitleListener>();
    loadListeners = new ArrayList<LoadListener>();
    renderListeners = new ArrayList<RenderListener>();
    disposeListeners = new ArrayList<DisposeListener>();
    consoleListeners = new ArrayList<ConsoleListener>();
    statusListeners = new ArrayList<StatusListener>();
    searchCompleteCallbacks = new HashMap<Integer, SearchCompleteCallback>();
    printHandlerDelegate = new PrintHandlerDelegate();
    dialogHandlerDelegate = new DialogHandlerDelegate();
    downloadHandlerDelegate = new DownloadHandlerDelegate();

    // A single listener for every inbound message on the widget channel. Each branch handles one
    // MessageType and returns; a type that matches no branch is ignored.
    widgetView.getWidget().getChannel().addChannelListener(new ChannelListener() {
      @Override
      public void onMessageReceived(Message message) {
        final MessageType type = message.getType();
        // The native side asks for a popup widget on its own channel ID. Moving the mouse wheel
        // over the view closes it. The wheel listener removes itself before disposing the popup,
        // so it acts at most once per popup.
        if (type == MessageType.OnShowPopupWidget) {
          final OnShowPopupWidgetMessage msg = (OnShowPopupWidgetMessage) message;
          int channelId = msg.getChannelId();
          Rectangle popupBounds = msg.getPopupBounds();
          final PopupWidget popupWidget = new PopupWidget(widgetView, channelId, popupBounds);
          MouseWheelListener mouseWheelListener = new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
              widgetView.removeMouseWheelListener(this);
              popupWidget.dispose();
            }
          };
          widgetView.addMouseWheelListener(mouseWheelListener);
          // The reply is sent in finally, so the native side still gets its answer when show
          // throws.
          try {
            popupWidget.show();
          } finally {
            sendMessage(msg);
          }
          return;
        }
        // Render and load messages need no reply. Each becomes an event with this browser as its
        // source and is queued to a snapshot of the current listeners.
        if (type == MessageType.OnRenderViewCreated) {
          eventQueue.onRenderCreated(getRenderListeners(), new RenderEvent(WebView.this));
          return;
        }
        if (type == MessageType.OnRenderViewGone) {
          OnRenderViewGoneMessage msg = (OnRenderViewGoneMessage) message;
          // The error code is passed through unchanged, and TerminationStatus.valueOf maps the
          // status value from the message to the enum.
          RenderEvent event = new RenderEvent(WebView.this, msg.getErrorCode(),
                  TerminationStatus.valueOf(msg.getTerminationStatus()));
          eventQueue.onRenderGone(getRenderListeners(), event);
          return;
        }

        if (type == MessageType.OnDidStartProvisionalLoadForFrame) {
          OnDidStartProvisionalLoadForFrameMessage msg =
                  (OnDidStartProvisionalLoadForFrameMessage) message;
          StartLoadingEvent event = new StartLoadingEvent(WebView.this, msg.getFrameId(),
                  msg.getParentFrameId(), msg.isMainFrame(), msg.getValidatedURL(),
                  msg.isErrorPage());
          eventQueue.onStartLoadingFrame(getLoadListeners(), event);
          return;
        }

        if (type == MessageType.OnDidCommitProvisionalLoadForFrame) {
          OnDidCommitProvisionalLoadForFrameMessage msg =
                  (OnDidCommitProvisionalLoadForFrameMessage) message;
          ProvisionalLoadingEvent event = new ProvisionalLoadingEvent(WebView.this,
                  msg.getFrameId(), msg.isMainFrame(), msg.getURL());
          eventQueue.onProvisionalLoadForFrame(getLoadListeners(), event);
          return;
        }

        if (type == MessageType.OnDidFinishLoad) {
          OnDidFinishLoadMessage msg = (OnDidFinishLoadMessage) message;
          FinishLoadingEvent event = new FinishLoadingEvent(WebView.this, msg.getFrameId(),
                  msg.isMainFrame(), msg.getValidatedURL());
          eventQueue.onFinishLoadingFrame(getLoadListeners(), event);
          return;
        }


        // A failed provisional load and a failed committed load build the same FailLoadingEvent
        // and reach the same listener callback. The event type alone does not tell them apart.
        if (type == MessageType.OnDidFailProvisionalLoad) {
          OnDidFailProvisionalLoadMessage msg = (OnDidFailProvisionalLoadMessage) message;
          FailLoadingEvent event = new FailLoadingEvent(WebView.this, msg.getFrameId(),
                  msg.isMainFrame(), msg.getValidatedURL(), msg.getErrorCode(),
                  msg.getErrorDescription());
          eventQueue.onFailLoadingFrame(getLoadListeners(), event);
          return;
        }

        if (type == MessageType.OnDidFailLoad) {
          OnDidFailLoadMessage msg = (OnDidFailLoadMessage) message;
          FailLoadingEvent event = new FailLoadingEvent(WebView.this, msg.getFrameId(),
                  msg.isMainFrame(), msg.getValidatedURL(), msg.getErrorCode(),
                  msg.getErrorDescription());
          eventQueue.onFailLoadingFrame(getLoadListeners(), event);
          return;
        }

        // Availability in the main frame carries no frame ID, so a plain LoadEvent is used.
        // Per-frame document loads carry the frame ID in a FrameLoadEvent.
        if (type == MessageType.OnDocumentAvailableInMainFrame) {
          eventQueue.onDocumentLoadedInMainFrame(getLoadListeners(), new LoadEvent(WebView.this));
          return;
        }

        if (type == MessageType.OnDocumentLoadedInFrame) {
          OnDocumentLoadedInFrameMessage msg = (OnDocumentLoadedInFrameMessage) message;
          eventQueue.onDocumentLoadedInFrame(getLoadListeners(),
                  new FrameLoadEvent(WebView.this, msg.getFrameId()));
          return;
        }

        if (type == MessageType.OnTitleChange) {
          final OnTitleChangeMessage msg = (OnTitleChangeMessage) message;
          eventQueue.onTitleChange(getTitleListeners(), new TitleEvent(WebView.this, msg.getTitle()));
          return;
        }

        // The tooltip is applied on the Swing event thread. Null or empty text clears it by
        // setting null.
        if (type == MessageType.OnTooltipChange) {
          OnTooltipChangeMessage msg = (OnTooltipChangeMessage) message;
          final String tooltipText = msg.getTooltipText();
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              if (tooltipText != null && tooltipText.length() > 0) {
                widgetView.setToolTipText(tooltipText);
              } else {
                widgetView.setToolTipText(null);
              }
            }
          });
          return;
        }

        // Asks the popup handler whether a new window may be created. With a handler, shouldCreate
        // becomes true only when the handler returns a container. Without one, the message goes
        // back unchanged. The container is kept in popupContainer for the OnAddNewContents that
        // follows.
        if (type == MessageType.OnShouldCreateWebContents) {
          OnShouldCreateWebContentsMessage msg = (OnShouldCreateWebContentsMessage) message;
          final String frameName = msg.getFrameName();
          final String targetURL = msg.getTargetURL();
          if (popupHandler != null) {
            final PopupParams params = new PopupParams(WebView.this, frameName, targetURL);
            popupContainer = popupHandler.handlePopup(params);
            msg.setShouldCreate(popupContainer != null);
          }
          sendMessage(msg);
          return;
        }

        // Binds the new browser channel to a fresh WebView and places that WebView in the
        // container chosen earlier. The reply in finally is sent on every path, including the
        // early return when the channel cannot be found, so the native side always gets its
        // answer.
        if (type == MessageType.OnAddNewContents) {
          OnAddNewContentsMessage msg = (OnAddNewContentsMessage) message;
          try {
            int channelId = msg.getChannelId();
            final IPC ipc = widgetView.getWidget().getIPC();
            // The channel may not be registered yet when this message arrives, so the code waits
            // for it before looking it up.
            if (!ipc.hasChannel(channelId, ChannelType.Browser)) {
              ipc.waitChannel(channelId, ChannelType.Browser);
            }
            Channel channel = ipc.getChannel(channelId, ChannelType.Browser);
            if (channel == null) {
              return;
            }
            WebView webView = WebViewManager.INSTANCE.create(channel, getContext());
            Rectangle initialBounds = msg.getInitialBounds();
            // With no container (no popup handler, or a handler that returned null), the new
            // WebView is still created but is not inserted anywhere.
            if (popupContainer != null) {
              popupContainer.insertBrowser(webView, initialBounds);
              popupContainer = null;
            }
          } finally {
            sendMessage(msg);
          }
          return;
        }

        // Without a context menu handler the request is dropped. The params are built here from
        // the message fields, and the handler runs later on the event queue.
        if (type == MessageType.OnShowContextMenu) {
          OnShowContextMenuMessage msg = (OnShowContextMenuMessage) message;
          if (contextMenuHandler != null) {
            MediaType mediaType = MediaType.valueOf(msg.getMediaType());
            final ContextMenuParams contextMenuParams =
                    new ContextMenuParams(WebView.this, mediaType,
                            msg.getX(), msg.getY(),
                            msg.getLinkURL(), msg.getLinkText(),
                            msg.getSrcURL(), msg.isImageBlocked(),
                            msg.getPageURL(), msg.getFrameURL(), msg.getFrameId(),
                            msg.getSelectionText(), msg.getMisspelledWord(), msg.getFrameCharset());
            eventQueue.invokeLater(new Runnable() {
              public void run() {
                contextMenuHandler.showContextMenu(contextMenuParams);
              }
            });
          }
          return;
        }

        // The download delegate works out the answer from the user's handler and returns the reply
        // message, which is sent straight back.
        if (type == MessageType.OnBeforeDownload) {
          final OnBeforeDownloadMessage msg = (OnBeforeDownloadMessage) message;
          sendMessage(downloadHandlerDelegate.handle(WebView.this, msg));
          return;
        }

        // Download progress needs no reply. The delegate dispatches it through the event queue.
        if (type == MessageType.OnDownloadUpdated) {
          downloadHandlerDelegate.handle(eventQueue, (OnDownloadUpdatedMessage) message);
          return;
        }

        // The dialog delegate runs the user's dialog handler through the event queue and then
        // calls this callback with the reply message, which is forwarded to the channel.
        if (type == MessageType.OnRunJavaScriptDialog) {
          final OnRunJavaScriptDialogMessage msg = (OnRunJavaScriptDialogMessage) message;
          dialogHandlerDelegate.handle(WebView.this, eventQueue, msg, new Callback() {
            public void invoke(Object argument) {
              Message responseMessage = (Message) argument;
              sendMessage(responseMessage);
            }
          });
          return;
        }

        // Disposal is deferred to the event queue, so this listener returns instead of blocking
        // inside dispose, which waits on channel writes and on a latch.
        if (type == MessageType.OnWindowClose) {
          eventQueue.invokeLater(new Runnable() {
            public void run() {
              dispose();
            }
          });
          return;
        }

        // File choosing uses the same flow as JavaScript dialogs: the delegate's reply comes back
        // through the callback and is sent on the channel.
        if (type == MessageType.OnRunFileChooser) {
          final OnRunFileChooserMessage msg = (OnRunFileChooserMessage) message;
          dialogHandlerDelegate.handle(WebView.this, eventQueue, msg, new Callback() {
            public void invoke(Object argument) {
              Message responseMessage = (Message) argument;
              sendMessage(responseMessage);
            }
          });
          return;
        }

        // ConsoleEvent.Level.valueOf converts the level in the message to the event's enum. The
        // line number, text and source ID are passed through unchanged.
        if (type == MessageType.OnConsoleMessage) {
          final OnConsoleMessage msg = (OnConsoleMessage) message;
          eventQueue.onConsoleMessage(getConsoleListeners(), new ConsoleEvent(WebView.this,
                  ConsoleEvent.Level.valueOf(msg.getLevel()),
                  msg.getLineNumber(), msg.getMessage(), msg.getSourceId()));
          return;
        }

        // The status text, read from the message's URL field, is queued to a snapshot of the
        // status listeners.
        if (type == MessageType.OnStatusChangeMessage) {
          final OnStatusChangeMessage msg = (OnStatusChangeMessage) message;
          eventQueue.onStatusChangeMessage(getStatusListeners(),
                  new StatusEvent(WebView.this, msg.getURL()));
          return;
        }

        // The cache storage handles this completion itself and is given the event queue for any
        // notification it makes.
        if (type == MessageType.OnCacheClearMessage) {
          OnCacheClearMessage msg = (OnCacheClearMessage) message;
          cacheStorage.handleMessage(msg, eventQueue);
          return;
        }

        // Client certificate selection uses the same delegate-and-callback reply flow as the other
        // dialogs.
        if (type == MessageType.OnSelectClientCertificateMessage) {
          final OnSelectClientCertificateMessage msg =
                  (OnSelectClientCertificateMessage) message;
          dialogHandlerDelegate.handle(WebView.this, eventQueue, msg, new Callback() {
            public void invoke(Object argument) {
              Message responseMessage = (Message) argument;
              sendMessage(responseMessage);
            }
          });
          return;
        }

        // Every path through this branch sends exactly one AllowCertificateErrorMessage with the
        // request's callback ID, so the native side always gets an answer.
        if (type == MessageType.OnAllowCertificateErrorMessage) {
          final OnAllowCertificateErrorMessage certMessage =
                  (OnAllowCertificateErrorMessage) message;
          final int callbackId = certMessage.getCallbackID();
          final LoadHandler handler = getLoadHandler();
          // Without a load handler the certificate error is refused at once, without going through
          // the event queue.
          if (handler == null) {
            sendMessage(new AllowCertificateErrorMessage(MessageUIDGenerator.generate(),
                    callbackId, false));
            return;
          }
          eventQueue.invokeLater(new Runnable() {
            public void run() {
              try {
                // The certificate arrives as one comma-separated string, read in this order:
                // issuer, subject, an untrusted flag where only "1" means true, then validity
                // start and expiry as longs. For example, "CA,Site,1,100,200" gives issuer CA,
                // subject Site, untrusted true, start 100 and expiry 200. A missing field or a
                // non-number throws and takes the catch path.
                StringTokenizer st = new StringTokenizer(certMessage.getCert(), ",");
                String issuerName = st.nextToken();
                String subjectName = st.nextToken();
                boolean untrusted = st.nextToken().equals("1");
                long validStart = Long.valueOf(st.nextToken());
                long validExpiry = Long.valueOf(st.nextToken());
                Certificate certificate = new Certificate(issuerName, subjectName, untrusted,
                        validStart, validExpiry);
                String url = certMessage.getURL();
                ResourceType resourceType = ResourceType.valueOf(certMessage.getResourceType());
                NetError certError = NetError.valueOf(certMessage.getCertError());
                CertificateErrorParams params = new CertificateErrorParams(url,
                        certificate, resourceType, certError);
                // The handler's result is inverted. True from onCertificateError refuses the
                // certificate; false lets the load go on.
                boolean allow = !handler.onCertificateError(params);
                sendMessage(new AllowCertificateErrorMessage(MessageUIDGenerator.generate(),
                        callbackId, allow));
              } catch (Exception e) {
                logger.log(Level.SEVERE,
                        "The LoadHandler.onCertificateError() method has thrown " + "exception: ",
                        e);
                sendMessage(new AllowCertificateErrorMessage(MessageUIDGenerator.generate(),
                        callbackId, false));
              }
            }
          });
          return;
        }

        // Removing the callback means each request completes once. A reply whose request ID is
        // unknown or already handled is ignored. The callback releases the thread waiting in
        // findText.
        if (type == MessageType.OnSearchComplete) {
          OnSearchCompleteMessage msg = (OnSearchCompleteMessage) message;
          Integer requestId = msg.getRequestId();
          SearchCompleteCallback callback = searchCompleteCallbacks.remove(requestId);
          if (callback != null) {
            int currentMatch = msg.getCurrentMatch();
            int numberOfMatches = msg.getNumberOfMatches();
            callback.searchComplete(new SearchResult(currentMatch, numberOfMatches));
          }
          return;
        }

        // The dialog delegate asks the dialog handler whether to resubmit form data and hands back
        // the reply to send.
        if (type == MessageType.OnFormRepostWarningShow) {
          final OnFormRepostWarningShowMessage msg = (OnFormRepostWarningShowMessage) message;
          dialogHandlerDelegate.handleReloadPostData(WebView.this, eventQueue, new Callback() {
            @Override
            public void invoke(Object o) {
              Message responseMessage = (Message) o;
              sendMessage(responseMessage);
            }
          });
          return;
        }

        // Supplies the native handle of the top-level window that holds this view. The peer class
        // is probed by reflection for a getHWnd method. A Long result is set on the message; any
        // other result leaves the handle unset. With no window or no peer, the message goes back
        // without a handle.
        if (type == MessageType.OnGetParentForWindowlessPlugin) {
          OnGetParentForWindowlessPluginMessage msg =
                  (OnGetParentForWindowlessPluginMessage) message;
          Window window = SwingUtilities.windowForComponent(getView().getComponent());
          if (window != null) {
            ComponentPeer peer = window.getPeer();
            if (peer != null) {
              try {
                Method getHWndMethod = peer.getClass().getMethod("getHWnd");
                Object result = getHWndMethod.invoke(peer);
                if (result instanceof Long) {
                  msg.setHandle((Long) result);
                }
              } catch (NoSuchMethodException e) {
                // Reflection failures are rethrown unchecked, so in those cases the message is
                // never sent back.
                throw new RuntimeException(e);
              } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
              } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
              }
            }
          }
          sendMessage(msg);
          return;
        }

        // Plugin state requests are answered entirely by the plugin manager.
        if (message.getType() == MessageType.OnRequestPluginState) {
          OnRequestPluginStateMessage msg = (OnRequestPluginStateMessage) message;
          pluginManager.handleMessage(msg);
          return;
        }

        // The print delegate consults the print handler on the event queue and passes the settings
        // reply back through this callback.
        if (message.getType() == MessageType.OnRequestPrintSettings) {
          final OnRequestPrintSettingsMessage msg = (OnRequestPrintSettingsMessage) message;
          printHandlerDelegate.handle(eventQueue, msg, new Callback() {
            @Override
            public void invoke(Object argument) {
              Message responseMessage = (Message) argument;
              sendMessage(responseMessage);
            }
          });
          return;
        }

        // Printing completion needs no reply. The delegate receives this browser so it can report
        // against it.
        if (message.getType() == MessageType.OnPrintingDone) {
          OnPrintingDoneMessage msg = (OnPrintingDoneMessage) message;
          printHandlerDelegate.handle(eventQueue, msg, WebView.this);
          return;
        }
      }
    });
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public Channel getChannel() {
    // Looked up through the widget on each call, in the same way as sendMessage and postMessage.
    return widgetView.getWidget().getChannel();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void initializeDefaultHandlers() {
    // Replaces any handlers set earlier with the defaults for dialogs, downloads, popups, loading
    // and printing. The context menu handler is left as it is.
    setDialogHandler(new DefaultDialogHandler());
    setDownloadHandler(new DefaultDownloadHandler());
    setPopupHandler(new DefaultPopupHandler());
    setLoadHandler(new DefaultLoadHandler());
    setPrintHandler(new DefaultPrintHandler());
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void addTitleListener(TitleListener listener) {
    // Adding a listener that is already present does nothing, so each listener is notified once
    // per event.
    if (!titleListeners.contains(listener)) {
      titleListeners.add(listener);
    }
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void removeTitleListener(TitleListener listener) {
    // Removing a listener that was never added does nothing.
    titleListeners.remove(listener);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<TitleListener> getTitleListeners() {
    // Returns a copy, so callers and event dispatch can iterate while the list changes.
    return new ArrayList<TitleListener>(titleListeners);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void addStatusListener(StatusListener listener) {
    if (!statusListeners.contains(listener)) {
      statusListeners.add(listener);
    }
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void removeStatusListener(StatusListener listener) {
    statusListeners.remove(listener);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<StatusListener> getStatusListeners() {
    return new ArrayList<StatusListener>(statusListeners);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void addLoadListener(LoadListener listener) {
    if (!loadListeners.contains(listener)) {
      loadListeners.add(listener);
    }
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void removeLoadListener(LoadListener listener) {
    loadListeners.remove(listener);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<LoadListener> getLoadListeners() {
    return new ArrayList<LoadListener>(loadListeners);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void addRenderListener(RenderListener listener) {
    if (!renderListeners.contains(listener)) {
      renderListeners.add(listener);
    }
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void removeRenderListener(RenderListener listener) {
    renderListeners.remove(listener);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<RenderListener> getRenderListeners() {
    return new ArrayList<RenderListener>(renderListeners);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void addConsoleListener(ConsoleListener listener) {
    if (!consoleListeners.contains(listener)) {
      consoleListeners.add(listener);
    }
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void removeConsoleListener(ConsoleListener listener) {
    consoleListeners.remove(listener);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<ConsoleListener> getConsoleListeners() {
    return new ArrayList<ConsoleListener>(consoleListeners);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void setPopupHandler(PopupHandler popupHandler) {
    this.popupHandler = popupHandler;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public PopupHandler getPopupHandler() {
    return popupHandler;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void setContextMenuHandler(ContextMenuHandler contextMenuHandler) {
    this.contextMenuHandler = contextMenuHandler;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public ContextMenuHandler getContextMenuHandler() {
    return contextMenuHandler;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void setDownloadHandler(DownloadHandler handler) {
    downloadHandlerDelegate.setDownloadHandler(handler);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public DownloadHandler getDownloadHandler() {
    return downloadHandlerDelegate.getDownloadHandler();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void setDialogHandler(DialogHandler handler) {
    dialogHandlerDelegate.setDialogHandler(handler);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public DialogHandler getDialogHandler() {
    return dialogHandlerDelegate.getDialogHandler();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public CookieStorage getCookieStorage() {
    return cookieStorage;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public CacheStorage getCacheStorage() {
    return cacheStorage;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized boolean isCommandEnabled(EditorCommand command) {
    // A null command is rejected. Without a render process, no command is reported as enabled.
    if (command == null) {
      throw new IllegalArgumentException("The command parameter cannot be null.");
    }
    RenderProcess renderProcess = WebViewManager.INSTANCE.getRenderProcess(this);
    return renderProcess != null && renderProcess.isCommandEnabled(command.getCommandText());
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized boolean executeCommand(EditorCommand command) {
    // Runs in the focused frame with no parameter.
    return executeCommand(FOCUSED_FRAME_ID, command);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized boolean executeCommand(long frameId, EditorCommand command) {
    return executeCommand(frameId, command, null);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized boolean executeCommand(EditorCommand command, String param) {
    return executeCommand(FOCUSED_FRAME_ID, command, param);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized boolean executeCommand(long frameId, EditorCommand command, String param) {
    // The command and the frame are checked first. After that, a missing render process yields
    // false instead of an exception.
    if (command == null) {
      throw new IllegalArgumentException("The command parameter cannot be null.");
    }
    checkFrameId(frameId);
    RenderProcess renderProcess = WebViewManager.INSTANCE.getRenderProcess(this);
    return renderProcess != null && renderProcess.executeCommand(frameId, command.getCommandText(),
            param);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void setLoadHandler(LoadHandler handler) {
    this.loadHandler = handler;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public LoadHandler getLoadHandler() {
    return loadHandler;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized BrowserPreferences getPreferences() {
    // A round trip: the preferences are read from the reply message.
    GetWebPreferencesMessage msg = postMessage(
            new GetWebPreferencesMessage(MessageUIDGenerator.generate()));
    return msg.getPreferences();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized String getRemoteDebuggingURL() {
    GetRemoteDebuggingURLMessage message =
            new GetRemoteDebuggingURLMessage(MessageUIDGenerator.generate());
    // The URL is read from the reply returned by postMessage.
    GetRemoteDebuggingURLMessage returned = postMessage(message);
    return returned.getRemoteDebuggingURL();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized Set<Long> getFramesIds() {
    // Returns an empty set rather than null when no render process is attached.
    RenderProcess renderProcess = WebViewManager.INSTANCE.getRenderProcess(this);
    if (renderProcess != null) {
      return renderProcess.getFramesIds();
    }
    return new HashSet<Long>();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized SearchResult findText(SearchParams params) {
    if (params == null) {
      throw new IllegalArgumentException("The params parameter cannot be null.");
    }
    // A fresh request ID links the OnSearchComplete reply, which arrives separately, back to this
    // call.
    int requestId = SearchRequestIDGenerator.generate();
    final FindTextMessage findTextMessage =
            new FindTextMessage(MessageUIDGenerator.generate(), requestId,
                    params.getSearchText(), params.isForward(), params.isMatchCase(),
                    false);
    final AtomicReference<SearchResult> resultReference = new AtomicReference<SearchResult>();
    final CountDownLatch countDownLatch = new CountDownLatch(1);
    SearchCompleteCallback callback =
            new SearchCompleteCallback() {
              @Override
              public void searchComplete(SearchResult result) {
                resultReference.set(result);
                countDownLatch.countDown();
              }
            };
    // The callback is registered before the message is sent, so a reply that arrives quickly still
    // finds it.
    searchCompleteCallbacks.put(requestId, callback);
    sendMessage(findTextMessage);
    // Blocks this thread until the callback counts down. The IPCException is given to LatchUtil
    // for the case where no response comes.
    LatchUtil.await(countDownLatch, new IPCException("Response was not received."));
    return resultReference.get();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void stopFindingText(StopFindAction action) {
    if (action == null) {
      throw new IllegalArgumentException("The action parameter cannot be null.");
    }
    // Sent without waiting. The action's value is passed to the native side as is.
    sendMessage(new StopFindingMessage(MessageUIDGenerator.generate(), action.getValue()));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public String getSelectedText() {
    return getSelectedText(FOCUSED_FRAME_ID);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public String getSelectedText(long frameId) {
    // Returns an empty string, not null, when no render process exists.
    checkFrameId(frameId);
    RenderProcess renderProcess = WebViewManager.INSTANCE.getRenderProcess(this);
    return renderProcess != null ? renderProcess.getSelectedText(frameId) : "";
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public PluginManager getPluginManager() {
    return pluginManager;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void setPrintHandler(PrintHandler handler) {
    printHandlerDelegate.setPrintHandler(handler);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public PrintHandler getPrintHandler() {
    return printHandlerDelegate.getPrintHandler();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void print() {
    // Sent without waiting for any reply.
    sendMessage(new PrintMessage(MessageUIDGenerator.generate()));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void setPreferences(BrowserPreferences preferences) {
    if (preferences == null) {
      throw new IllegalArgumentException("Preferences cannot be null.");
    }
    UpdateWebPreferencesMessage message =
            new UpdateWebPreferencesMessage(MessageUIDGenerator.generate(), preferences);
    // Sent without a reply. A later getPreferences reads whatever the browser holds at that point.
    sendMessage(message);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void saveWebPage(String filePath, String dirPath, SavePageType saveType) {
    // Both paths must be non-empty and the save type non-null before anything is sent.
    if (filePath == null || filePath.isEmpty()) {
      throw new IllegalArgumentException("The filePath parameter cannot be empty or null.");
    }
    if (dirPath == null || dirPath.isEmpty()) {
      throw new IllegalArgumentException("The dirPath parameter cannot be empty or null.");
    }
    if (saveType == null) {
      throw new IllegalArgumentException("The saveType parameter cannot be null.");
    }
    SaveWebPageMessage msg = new SaveWebPageMessage(MessageUIDGenerator.generate(), filePath,
            dirPath, saveType.getValue());
    // The reply only says whether saving could start. A false result is logged, not thrown, so the
    // caller is not told.
    SaveWebPageMessage result = postMessage(msg);
    boolean initialized = result.getResult();
    if (!initialized) {
      logger.log(Level.SEVERE, "Initialization of the saving process failed.");
    }
  }

  @Override
  public BrowserView getView() {
    return widgetView;
  }

  @Override
  public BrowserContext getContext() {
    return browserContext;
  }

  @Override
  public synchronized DOMDocument getDocument() {
    // The document of the main frame, or null when no render process exists.
    return getDocument(MAIN_FRAME_ID);
  }

  @Override
  public synchronized DOMDocument getDocument(long frameId) {
    checkFrameId(frameId);
    RenderProcess renderProcess = WebViewManager.INSTANCE.getRenderProcess(this);
    return renderProcess != null ? renderProcess.getDocument(frameId) : null;
  }

  @Override
  public synchronized DOMNodeAtPoint getNodeAtPoint(int x, int y) {
    // The coordinates are passed through unchanged. Returns null when there is no render process.
    RenderProcess renderProcess = WebViewManager.INSTANCE.getRenderProcess(this);
    return renderProcess != null ? renderProcess.getNodeAtPoint(x, y) : null;
  }

  @Override
  public synchronized DOMNodeAtPoint getNodeAtPoint(Point point) {
    if (point == null) {
      throw new IllegalArgumentException("The point parameter cannot be null.");
    }
    return getNodeAtPoint(point.x, point.y);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void dispose() {
    // Delegates to disposeBrowser while holding this object's lock.
    disposeBrowser(true);
  }

  /**
   * Shuts the browser down in a fixed order. It asks the native side to dispose, blocks further
   * writes on the render and widget channels, waits for posts already in flight, then waits until
   * the IPC layer reports that the Browser channel with this widget's ID is removed. Only then is
   * the view disposed, the dispose listeners notified, the event queue disposed and this WebView
   * removed from the manager. A browser that isDisposed already reports as disposed skips all of
   * this.
   */
  private synchronized void disposeBrowser(boolean internal) {
    final Widget widget = widgetView.getWidget();
    RenderProcess renderProcess = WebViewManager.INSTANCE.getRenderProcess(this);
    // The render channel is looked up before the dispose message goes out. It is null when no
    // render process is attached, and the later steps skip it in that case.
    final Channel renderChannel = renderProcess != null ? renderProcess.getChannel() : null;
    final Channel widgetChannel = widget.getChannel();
    if (!isDisposed()) {
      final CountDownLatch latch = new CountDownLatch(1);
      // The latch opens only when a Browser-type channel with this widget's channel ID is removed.
      // Removals of other channels are ignored.
      IPCAdapter ipcAdapter = new IPCAdapter() {
        @Override
        public void onChannelRemoved(Channel networkChannel) {
          boolean browserChannel = networkChannel.getType() == ChannelType.Browser;
          boolean currentChannel =
                  networkChannel.getChannelId() == widgetChannel.getChannelId();
          if (currentChannel && browserChannel) {
            latch.countDown();
          }
        }
      };
      IPC ipc = widget.getIPC();
      // The listener is added before the dispose message is sent, so the channel removal cannot
      // happen before it is being watched for.
      ipc.addIPCListener(ipcAdapter);
      try {
        widgetChannel.send(new DisposeBrowserMessage(MessageUIDGenerator.generate()));
        Channel waitForEventChannel = widgetChannel;
        if (renderChannel != null) {
          // Writes are blocked before the pending post requests drain, so no new messages are
          // added to either channel while the code waits.
          renderChannel.blockWriteMessages();
        }
        if (waitForEventChannel != null) {
          waitForEventChannel.blockWriteMessages();
        }
        widgetChannel.waitForPendingPostRequests();
        if (renderChannel != null) {
          renderChannel.waitForPendingPostRequests();
        }
        // Waits for the channel removal. The IPCException is supplied for the case where the
        // removal is not seen.
        LatchUtil.await(latch, new IPCException("Failed to execute WebView dispose post message."));
      } finally {
        // The IPC listener is removed whether or not the wait succeeded.
        ipc.removeIPCListener(ipcAdapter);
      }
      widgetView.dispose();
      // Dispose listeners are queued before the queue itself is disposed.
      eventQueue.onDisposed(getDisposeListeners(), new DisposeEvent(this));
      eventQueue.dispose();
      WebViewManager.INSTANCE.removeWebView(this);
    }
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized boolean isDisposed() {
    // Liveness is checked by a ping round trip. The browser counts as disposed when the reply says
    // it is not alive, and also when posting the ping throws for any reason.
    try {
      PingMessage returned =
              postMessage(new PingMessage(MessageUIDGenerator.generate()));
      return !returned.isAlive();
    } catch (Exception e) {
      return true;
    }
  }

  @Override
  public void addDisposeListener(DisposeListener listener) {
    // The same duplicate check as the other listener lists. The getter below returns a copy that
    // disposeBrowser passes to the event queue.
    if (!disposeListeners.contains(listener)) {
      disposeListeners.add(listener);
    }
  }

  @Override
  public void removeDisposeListener(DisposeListener listener) {
    disposeListeners.remove(listener);
  }

  @Override
  public List<DisposeListener> getDisposeListeners() {
    return new ArrayList<DisposeListener>(disposeListeners);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void loadURL(String url) {
    loadURL(MAIN_FRAME_ID, url);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void loadURL(long frameId, String url) {
    // Only null is rejected. An empty or malformed URL is sent as it is.
    if (url == null) {
      throw new IllegalArgumentException("The url parameter cannot be null.");
    }
    checkFrameId(frameId);
    sendMessage(new LoadURLMessage(MessageUIDGenerator.generate(), url, frameId));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void loadURL(LoadURLParams params) {
    if (params == null) {
      throw new IllegalArgumentException("The params parameter cannot be null.");
    }
    // Without post data this is a plain load into the main frame. With post data, the text is
    // encoded as UTF-8 and sent with a form-urlencoded Content-Type header, always into the main
    // frame. For example, "a=1&b=2" becomes a 7-byte body.
    String postData = params.getPostData();
    if (postData == null) {
      loadURL(params.getURL());
    } else {
      byte[] body = postData.getBytes(Charset.forName("UTF-8"));
      sendMessage(new LoadURLMessage(MessageUIDGenerator.generate(),
              params.getURL(), MAIN_FRAME_ID,
              "Content-Type: application/x-www-form-urlencoded\n", body));
    }
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void loadHTML(String html) {
    loadHTML(MAIN_FRAME_ID, html);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void loadHTML(long frameId, String html) {
    // Unlike loadURL, an empty string is also rejected here. The HTML is wrapped with UTF-8 as its
    // encoding and about:blank as its base URL.
    if (html == null || html.isEmpty()) {
      throw new IllegalArgumentException("The html parameter cannot be null or empty.");
    }
    checkFrameId(frameId);
    loadHTML(frameId, new LoadHTMLParams(html, "UTF-8", "about:blank"));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void loadHTML(LoadHTMLParams params) {
    loadHTML(MAIN_FRAME_ID, params);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void loadHTML(long frameId, LoadHTMLParams params) {
    if (params == null) {
      throw new IllegalArgumentException("The params parameter cannot be null.");
    }
    // Loading HTML is loading data with the MIME type text/html. loadData checks the frame ID, so
    // this overload has no check of its own.
    loadData(frameId, new LoadDataParams(params.getHTML(), "text/html",
            params.getTextEncoding(), params.getBaseURL()));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void loadData(LoadDataParams params) {
    loadData(MAIN_FRAME_ID, params);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void loadData(long frameId, LoadDataParams params) {
    if (params == null) {
      throw new IllegalArgumentException("The params parameter cannot be null.");
    }
    checkFrameId(frameId);
    // Each field of the params is copied into the message unchanged. The data is not re-encoded
    // here.
    sendMessage(new LoadDataMessage(MessageUIDGenerator.generate(), params.getData(),
            params.getMimeType(), params.getTextEncoding(), params.getBaseURL(), frameId));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized String getHTML() {
    return getHTML(MAIN_FRAME_ID);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized String getHTML(long frameId) {
    checkFrameId(frameId);
    GetHTMLMessage message =
            new GetHTMLMessage(MessageUIDGenerator.generate(), frameId, null);

    // The markup is read from the reply returned by postMessage.
    GetHTMLMessage reply = postMessage(message);
    return reply.getHTML();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized String getURL() {
    GetURLMessage msg = postMessage(new GetURLMessage(MessageUIDGenerator.generate()));
    return msg.getURL();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void executeJavaScript(String javaScript) {
    executeJavaScript(MAIN_FRAME_ID, javaScript);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized JSValue executeJavaScriptAndReturnValue(String javaScript) {
    return executeJavaScriptAndReturnValue(MAIN_FRAME_ID, javaScript);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void executeJavaScript(long frameId,  String javaScript) {
    if (javaScript == null) {
      throw new IllegalArgumentException("The javaScript parameter cannot be null.");
    }
    checkFrameId(frameId);
    // Sent without waiting, so no value or script error comes back. The ReturnValue variant posts
    // instead.
    sendMessage(new ExecuteJavaScriptMessage(MessageUIDGenerator.generate(), frameId,
            javaScript));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized JSValue executeJavaScriptAndReturnValue(long frameId, String javaScript) {
    if (javaScript == null) {
      throw new IllegalArgumentException("The javaScript parameter cannot be null.");
    }
    checkFrameId(frameId);
    // Unlike executeJavaScript, this posts the message with an extra true flag and waits for the
    // reply. JSValueParser then turns the reply message into a JSValue.
    ExecuteJavaScriptMessage message =
            postMessage(new ExecuteJavaScriptMessage(MessageUIDGenerator.generate(), frameId,
                    javaScript, true));
    return JSValueParser.create(message);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void registerFunction(String name, BrowserFunction function) {
    // Follows HashMap behaviour: a second registration under the same name replaces the first, and
    // unregistering an unknown name does nothing.
    browserFunctions.put(name, function);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void unregisterFunction(String name) {
    browserFunctions.remove(name);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<String> getBrowserFunctionNames() {
    // A new list of the current names, in no defined order.
    return new ArrayList<String>(browserFunctions.keySet());
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public BrowserFunction getBrowserFunction(String name) {
    return browserFunctions.get(name);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized String getTitle() {
    GetTitleMessage msg =
            postMessage(new GetTitleMessage(MessageUIDGenerator.generate()));
    return msg.getTitle();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void setZoomLevel(double zoomLevel) {
    // Sets an absolute zoom level. zoomIn, zoomOut and zoomReset instead send a relative PageZoom
    // step.
    sendMessage(new SetZoomLevelMessage(MessageUIDGenerator.generate(), zoomLevel));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized double getZoomLevel() {
    GetZoomLevelMessage msg =
            postMessage(new GetZoomLevelMessage(MessageUIDGenerator.generate()));
    return msg.getZoomLevel();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void zoomIn() {
    // The step kind is sent as its PageZoom value, and the resulting level is decided on the
    // native side.
    sendMessage(new SetZoomMessage(MessageUIDGenerator.generate(), PageZoom.PAGE_ZOOM_IN.getValue()));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void zoomOut() {
    sendMessage(new SetZoomMessage(MessageUIDGenerator.generate(), PageZoom.PAGE_ZOOM_OUT.getValue()));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void zoomReset() {
    sendMessage(new SetZoomMessage(MessageUIDGenerator.generate(), PageZoom.PAGE_ZOOM_RESET.getValue()));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized boolean isLoading() {
    // Each of these history and state queries is a round trip, and the result is read from the
    // reply message.
    IsLoadingMessage msg =
            postMessage(new IsLoadingMessage(MessageUIDGenerator.generate()));
    return msg.isLoading();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void stop() {
    sendMessage(new StopMessage(MessageUIDGenerator.generate()));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void goBack() {
    sendMessage(new GoBackMessage(MessageUIDGenerator.generate()));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized boolean canGoBack() {
    CanGoBackMessage msg =
            postMessage(new CanGoBackMessage(MessageUIDGenerator.generate()));
    return msg.canGoBack();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void goForward() {
    sendMessage(new GoForwardMessage(MessageUIDGenerator.generate()));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized boolean canGoForward() {
    CanGoForwardMessage msg =
            postMessage(new CanGoForwardMessage(MessageUIDGenerator.generate()));
    return msg.canGoForward();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized boolean canGoToOffset(int offset) {
    // Only asks. goToOffset below sends the navigation without checking it first.
    CanGoToOffsetMessage msg =
            postMessage(new CanGoToOffsetMessage(MessageUIDGenerator.generate(), offset, false));
    return msg.canGoToOffset();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void goToOffset(int offset) {
    sendMessage(new GoToOffsetMessage(MessageUIDGenerator.generate(), offset));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void goToIndex(int index) {
    sendMessage(new GoToIndexMessage(MessageUIDGenerator.generate(), index));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized int getNavigationEntryCount() {
    GetEntryCountMessage msg =
            postMessage(new GetEntryCountMessage(MessageUIDGenerator.generate(), 0));
    return msg.getEntryCount();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized int getCurrentNavigationEntryIndex() {
    GetCurrentEntryIndexMessage msg =
            postMessage(new GetCurrentEntryIndexMessage(MessageUIDGenerator.generate(), 0));
    return msg.getIndex();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized NavigationEntry getCurrentNavigationEntry() {
    // CURRENT names no index or offset, so -1 fills the value slot.
    return getNavigationEntry(GetEntryMessage.Flag.CURRENT, -1);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized NavigationEntry getNavigationEntryAtIndex(int index) {
    return getNavigationEntry(GetEntryMessage.Flag.AT_INDEX, index);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized NavigationEntry getNavigationEntryAtOffset(int offset) {
    return getNavigationEntry(GetEntryMessage.Flag.AT_OFFSET, offset);
  }

  /**
   * Shared by the three entry getters. The flag says how the value is used, and the reply's
   * success flag decides between building a full NavigationEntry and returning null.
   */
  private NavigationEntry getNavigationEntry(GetEntryMessage.Flag flag, int value) {
    GetEntryMessage message =
            postMessage(new GetEntryMessage(MessageUIDGenerator.generate(), flag, value));

    if (message.isSuccess()) {
      String url = message.getURL();
      String title = message.getTitle();
      long timestamp = message.getTimestamp();
      // The page type from the reply is mapped to the enum with valueOf.
      NavigationEntry.PageType pageType =
              NavigationEntry.PageType.valueOf(message.getPageType());
      int statusCode = message.getHttpStatusCode();
      String originalRequestURL = message.getOriginalRequestURL();
      return new NavigationEntry(url, title, timestamp, pageType, statusCode,
              originalRequestURL);
    } else {
      return null;
    }
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized boolean removeNavigationEntryAtIndex(int index) {
    RemoveEntryAtIndexMessage msg =
            postMessage(new RemoveEntryAtIndexMessage(MessageUIDGenerator.generate(),
                    index, false));
    // The outcome is read from the reply's success flag.
    return msg.isSuccess();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void reload() {
    // Both reload forms without arguments pass false, so reposting is not checked.
    reload(false);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void reloadIgnoringCache() {
    reloadIgnoringCache(false);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void reload(boolean checkForRepost) {
    sendMessage(new ReloadMessage(MessageUIDGenerator.generate(), checkForRepost));
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public synchronized void reloadIgnoringCache(boolean checkForRepost) {
    sendMessage(new ReloadIgnoringCacheMessage(MessageUIDGenerator.generate(), checkForRepost));
  }

  // The special IDs -1 and -2 are accepted without checking that the frame exists.
  private void checkFrameId(long frameId) {
    // Any other ID needs a render process that knows the frame. With no render process it throws
    // IllegalStateException; with an unknown ID it throws IllegalArgumentException.
    if (frameId != MAIN_FRAME_ID && frameId != FOCUSED_FRAME_ID) {
      RenderProcess renderProcess = WebViewManager.INSTANCE.getRenderProcess(this);
      if (renderProcess == null) {
        throw new IllegalStateException("No available loaded document.");
      }
      if (!renderProcess.isFrameExists(frameId)) {
        throw new IllegalArgumentException("The '" + frameId + "' frame ID doesn't exist.");
      }
    }
  }

  /**
   * Sends the message and returns without waiting for an answer.
   */
  private void sendMessage(Message message) {
    Widget widget = widgetView.getWidget();
    widget.getChannel().send(message);
  }

  /**
   * Sends the request and returns the reply, typed as the same message class, so callers read the
   * result fields directly from the returned object.
   */
  private <T extends Message> T postMessage(T request) {
    Widget widget = widgetView.getWidget();
    return widget.getChannel().post(request);
  }
}
