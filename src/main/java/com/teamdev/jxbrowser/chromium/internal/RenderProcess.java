/*
 * Stands for one renderer-side channel: it answers three kinds of requests the renderer sends and
 * offers blocking queries to the renderer. For each incoming request it finds the WebView through
 * WebViewManager by the channel's browser id, handles the request with that view's browser
 * functions or load handler, and always sends the same message back, filled in or not. Each
 * outgoing query builds a message with a fresh id from MessageUIDGenerator and reads its result
 * from the reply that Channel.post returns. DOM objects made here share the channel and the single
 * event queue, which dispose releases.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.BrowserFunction;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.LoadHandler;
import com.teamdev.jxbrowser.chromium.LoadParams;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeAtPoint;
import com.teamdev.jxbrowser.chromium.dom.internal.DOMContext;
import com.teamdev.jxbrowser.chromium.dom.internal.DOMFactory;
import com.teamdev.jxbrowser.chromium.dom.internal.Document;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ExecuteCommandMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetDocumentMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetFramesIdsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetNodeAtPointMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.GetSelectedTextMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.IsCommandEnabledMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.IsFrameExistsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnGetJSFunctionsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHandleLoadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnInvokeJSFunctionMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents renderer process.
 */
public class RenderProcess {

  private static final Logger logger = LoggerProvider.getBrowserLogger();

  private final Channel channel;
  /**
   * Owned by this object and shared by every DOMContext created in getDocument and getNodeAtPoint;
   * dispose releases it.
   */
  private final ChromiumEventQueue eventQueue;

  public RenderProcess(final Channel channel) {
    this.channel = channel;
    this.eventQueue = new ChromiumEventQueue();

    // The listener looks up the WebView on every message instead of holding one. Requests that
    // arrive before the view is registered with WebViewManager, or after it is removed, find no
    // view and are sent back unfilled.
    this.channel.addChannelListener(new ChannelListener() {
      @Override
      public final void onMessageReceived(final Message message) {
        final MessageType type = message.getType();
        if (type == MessageType.OnGetJSFunctions) {
          OnGetJSFunctionsMessage jsFunctionsMessage = (OnGetJSFunctionsMessage) message;
          WebView view = WebViewManager.INSTANCE.getWebView(RenderProcess.this);
          if (view != null) {
            List<String> names = view.getBrowserFunctionNames();
            // Each name is followed by a space, e.g. ["save", "load"] becomes "save load ", and no
            // functions gives "".
            StringBuilder builder = new StringBuilder();
            for (String name : names){
              builder.append(name).append(' ');
            }
            jsFunctionsMessage.setFunctionNames(builder.toString());
          }
          // Sent back even when no view exists, so the renderer always gets a reply.
          channel.send(jsFunctionsMessage);
        } else if (type == MessageType.OnInvokeJSFunction) {
          OnInvokeJSFunctionMessage invokeMessage = (OnInvokeJSFunctionMessage) message;
          WebView view = WebViewManager.INSTANCE.getWebView(RenderProcess.this);
          if (null != view){
            BrowserFunction function = view.getBrowserFunction(invokeMessage.getName());
            List<JSValue> args = JSValueParser.fromString(invokeMessage.getArgs());
            try {
              // The arguments arrive serialized and are parsed into an array before the call. Any
              // exception thrown while invoking is logged, and its message goes back in place of a
              // return value.
              JSValue value = (function.invoke(args.toArray(new JSValue[args.size()])));
              // A function that returns null is reported to JavaScript as undefined.
              if (null == value) {
                value = JSValue.createUndefined();
              }
              invokeMessage.setReturnValue(JSValueParser.toString(value));
            } catch (Exception e) {
              logger.log(Level.SEVERE, "The Browser.invoke() method has thrown exception: ", e);
              invokeMessage.setErrorMessage(e.getMessage());
            }
          }
          channel.send(invokeMessage);
        } else if (type == MessageType.OnHandleLoadMessage) {
          OnHandleLoadMessage loadMessage = (OnHandleLoadMessage) message;
          WebView view = WebViewManager.INSTANCE.getWebView(RenderProcess.this);
          if (null != view) {
            LoadHandler handler = view.getLoadHandler();
            if (null != handler) {
              String url = loadMessage.getURL();
              // Load type and policy arrive as their numbers; an unknown number gives null.
              LoadParams.LoadType loadType = LoadParams.LoadType.valueOf(loadMessage.getLoadType());
              LoadParams.LoadPolicy policy = LoadParams.LoadPolicy.valueOf(loadMessage.getLoadPolicy());
              try {
                // Back/forward navigations skip onLoad: they are cancelled exactly when the
                // handler disallows backspace navigation.
                if (loadMessage.isBackForward()) {
                  loadMessage.setCancel(!handler.canNavigateOnBackspace());
                } else {
                  // For other loads the value onLoad returns becomes the cancel flag, so true
                  // cancels the load.
                  loadMessage.setCancel(handler.onLoad(
                      new LoadParams(url, loadType, policy, loadMessage.isRedirect())));
                }
              } catch (Exception e) {
                logger.log(Level.SEVERE, "The LoadHandler.onLoad() method has thrown exception: ", e);
              }
            }
          }
          channel.send(loadMessage);
        }
      }
    });
  }

  /**
   * Only the event queue is released here; this method does not close the channel.
   */
  public void dispose() {
    this.eventQueue.dispose();
  }

  public Channel getChannel() {
    return this.channel;
  }

  /**
   * Returns null when the reply's document pointer is 0, meaning the frame has no document.
   * Otherwise the pointer is wrapped in a Document with its own DOMContext and factory.
   */
  public DOMDocument getDocument(long frameId) {
    GetDocumentMessage message = new GetDocumentMessage(MessageUIDGenerator.generate(), frameId, 0);
    GetDocumentMessage resultMessage = this.channel.post(message);
    long documentPtr =resultMessage.getDocumentPtr();

    if (documentPtr != 0) {
      DOMContext domContext = new DOMContext(channel, eventQueue);
      DOMFactory factory = new DOMFactory(domContext);
      return new Document(documentPtr, factory, domContext);
    }
    return null;
  }

  public DOMNodeAtPoint getNodeAtPoint(int x, int y) {
    GetNodeAtPointMessage message = new GetNodeAtPointMessage(
        MessageUIDGenerator.generate(), x, y, "", 0, 0, 0, "", "");

    GetNodeAtPointMessage resultMessage = this.channel.post(message);
    DOMContext domContext = new DOMContext(channel, eventQueue);
    DOMFactory factory = new DOMFactory(domContext);
    // The factory builds the node description from the fields of the reply.
    return factory.createNodeAtPoint(resultMessage);
  }

  public boolean isCommandEnabled(String command) {
    IsCommandEnabledMessage message = new IsCommandEnabledMessage(
        MessageUIDGenerator.generate(), command);
    IsCommandEnabledMessage resultMessage = this.channel.post(message);
    return resultMessage.getResult();
  }

  public boolean executeCommand(long frameId, String command, String value) {
    ExecuteCommandMessage message = new ExecuteCommandMessage(
        MessageUIDGenerator.generate(), frameId, command, value);
    ExecuteCommandMessage resultMessage = this.channel.post(message);
    return resultMessage.getResult();
  }

  /**
   * The reply lists ids separated by '|', e.g. "1|7|12" gives {1, 7, 12}. An empty list gives an
   * empty set, and a token that is not a number makes Long.parseLong throw.
   */
  public Set<Long> getFramesIds() {
    GetFramesIdsMessage message
        = new GetFramesIdsMessage(MessageUIDGenerator.generate());
    GetFramesIdsMessage resultMessage = channel.post(message);
    Set<Long> ids = new HashSet<Long>();

    StringTokenizer tokenizer = new StringTokenizer(resultMessage.getIds(), "|");
    while (tokenizer.hasMoreTokens()) {
      ids.add(Long.parseLong(tokenizer.nextToken()));
    }
    return ids;
  }

  public boolean isFrameExists(long frameId) {
    IsFrameExistsMessage message = new IsFrameExistsMessage(
        MessageUIDGenerator.generate(), frameId, false);
    IsFrameExistsMessage resultMessage = channel.post(message);
    return resultMessage.getResult();
  }

  public String getSelectedText(long frameId) {
        GetSelectedTextMessage message =
                channel.post(new GetSelectedTextMessage(MessageUIDGenerator.generate(), frameId, ""));
        return message.getSelectedText();
    }
}
