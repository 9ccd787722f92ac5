/*
 * Bridges network events that arrive over an IPC channel to a NetworkDelegate for one browser
 * context. initialize attaches a listener and sends a config message whose flags depend on whether
 * the default delegate is in use; setNetworkDelegate swaps the delegate and resends that config
 * once a channel exists. For each known message type with a matching context id, the listener
 * builds a params object, calls the delegate and writes any changes back into the same message.
 * URL-request, before-send-headers, headers-received, cookie and auth messages are then answered
 * over the channel. Auth requests run later on a private event queue; the other kinds run inside
 * onMessageReceived itself.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.AuthRequiredParams;
import com.teamdev.jxbrowser.chromium.BeforeRedirectParams;
import com.teamdev.jxbrowser.chromium.BeforeSendHeadersParams;
import com.teamdev.jxbrowser.chromium.BeforeURLRequestParams;
import com.teamdev.jxbrowser.chromium.DefaultNetworkDelegate;
import com.teamdev.jxbrowser.chromium.FormData;
import com.teamdev.jxbrowser.chromium.HeadersReceivedParams;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.MultipartFormData;
import com.teamdev.jxbrowser.chromium.NetworkDelegate;
import com.teamdev.jxbrowser.chromium.PostData;
import com.teamdev.jxbrowser.chromium.RawData;
import com.teamdev.jxbrowser.chromium.RequestCompletedParams;
import com.teamdev.jxbrowser.chromium.RequestStatus;
import com.teamdev.jxbrowser.chromium.ResponseStartedParams;
import com.teamdev.jxbrowser.chromium.SendHeadersParams;
import com.teamdev.jxbrowser.chromium.events.NetError;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseAuthDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeRedirectMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeSendHeadersMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeURLRequestMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCanGetCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCanSetCookiesMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCompletedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHeadersReceivedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnResponseStartedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunAuthDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnSendHeadersMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetNetworkDelegateConfigMessage;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkDelegateImpl {

    /**
     * Shared by all instances. Exceptions from the delegate or from the conversion code around it
     * are logged here at SEVERE and never rethrown.
     */
    private static final Logger logger = LoggerProvider.getBrowserLogger();

    /**
     * Messages carrying another context id are dropped without a reply, except the cookie kinds,
     * which are answered whatever their id.
     */
    private final int browserContextId;
    /**
     * Null until initialize is called. sendMessage dereferences it, so nothing may be sent before
     * initialize.
     */
    private Channel channel;
    private final ChannelListener channelListener;
    /**
     * Starts as the default delegate. setNetworkDelegate may set it to null, and each handler
     * branch checks for null before calling it.
     */
    private NetworkDelegate delegate;
    /**
     * Only the auth-dialog branch posts work to this queue, so auth handling runs after
     * onMessageReceived has returned.
     */
    private final ChromiumEventQueue eventQueue;
    /**
     * Compared with equals against the current delegate to choose the flag value sent in the
     * config message.
     */
    private final NetworkDelegate defaultDelegate;

    /**
     * The default delegate stays in place until setNetworkDelegate is called. Nothing is sent over
     * the channel until initialize.
     */
    public NetworkDelegateImpl(int browserContextId) {
        this.browserContextId = browserContextId;
        channelListener = new NetworkMessageHandler();
        eventQueue = new ChromiumEventQueue();
        defaultDelegate = new DefaultNetworkDelegate();
        delegate = defaultDelegate;
    }

    /**
     * Registers the listener first and then sends the config for whichever delegate is current, so
     * a delegate set before this call still takes effect.
     */
    public void initialize(Channel channel) {
        this.channel = channel;
        this.channel.addChannelListener(channelListener);
        sendDelegateConfig(defaultDelegate.equals(delegate));
    }

    /**
     * Every reply and config message passes through here and needs the channel that initialize
     * sets.
     */
    private void sendMessage(Message message) {
        channel.send(message);
    }

    /**
     * Before initialize only the field changes, and initialize sends the config later. Passing
     * null sends false flags, since equals with null is false.
     */
    public void setNetworkDelegate(NetworkDelegate networkDelegate) {
        delegate = networkDelegate;
        if (channel != null) {
            sendDelegateConfig(defaultDelegate.equals(delegate));
        }
    }

    /**
     * The first seven flags all carry notifyOnly, which is true only while the default delegate is
     * active; the last two are always false. Each config message gets a fresh id.
     */
    private void sendDelegateConfig(boolean notifyOnly) {
        sendMessage(
                new SetNetworkDelegateConfigMessage(
                        MessageUIDGenerator.generate(),
                        browserContextId,
                        notifyOnly,
                        notifyOnly,
                        notifyOnly,
                        notifyOnly,
                        notifyOnly,
                        notifyOnly,
                        notifyOnly,
                        false,
                        false)
        );
    }

    /**
     * Returns null if null was set.
     */
    public NetworkDelegate getNetworkDelegate() {
        return delegate;
    }

    private final class NetworkMessageHandler extends ChannelAdapter {

        /**
         * Dispatches on the message type tag and casts to the matching message class. Types not
         * handled here are ignored with no reply.
         */
        @Override
        public final void onMessageReceived(final Message message) {
            MessageType type = message.getType();
            if (type == MessageType.OnBeforeUrlRequest) {
                OnBeforeURLRequestMessage onBeforeURLRequestMessage = (OnBeforeURLRequestMessage) message;
                // Post data parsing, the delegate call and the write-back all sit in one try. The
                // message is sent back below whether the delegate is null, returns normally or
                // throws.
                if (onBeforeURLRequestMessage.getBrowserContextId() == getOwner().browserContextId) {
                    if (getOwner().delegate != null) {
                        try {
                            String url = onBeforeURLRequestMessage.getURL();
                            String method = onBeforeURLRequestMessage.getMethod();
                            String originalHeaders = onBeforeURLRequestMessage.getOriginalHeaders();
                            String postData = onBeforeURLRequestMessage.getPostData();
                            String fileList = onBeforeURLRequestMessage.getFileList();

                            // The headers are parsed once and their CRLF-joined text is
                            // snapshotted, so only a real change is later sent as override
                            // headers.
                            HttpHeadersImpl headers = HttpHeadersImpl.buildFromString(originalHeaders);
                            String originalHttpHeaders = headers.getStringRepresentation("\r\n");
                            PostData postDataObj = null;
                            // Post data is built only for POST. For any other method the params
                            // carry null post data and the write-back below is skipped.
                            if ("POST".equals(method)) {
                                // The request's Content-Type decides which PostData kind the
                                // factory builds from the body and the file list.
                                String contentType = headers.getHeader("Content-Type");
                                postDataObj = PostDataFactory.
                                        createPostData(contentType, postData, fileList);
                            }
                            BeforeURLRequestParams params =
                                    new BeforeURLRequestParams(url, method, postDataObj);
                            getOwner().delegate.onBeforeURLRequest(params);
                            if ("POST".equals(method)) {
                                // The delegate may replace the post data through the params; the
                                // branch taken depends on the concrete type it leaves there.
                                PostData newPostDataObj = params.getPostData();
                                if (newPostDataObj instanceof RawData) {
                                    PostDataBuilder postDataBuilder =
                                            PostDataBuilderCreator.
                                                    create(newPostDataObj.getContentType(), headers);
                                    RawData rawData = (RawData) newPostDataObj;
                                    String newPostData = rawData.getData();
                                    // Raw data is written back only when its text differs from the
                                    // body received; an equal string leaves the message untouched.
                                    if (!newPostData.equals(postData)) {
                                        onBeforeURLRequestMessage.setPostData(newPostData);
                                    }
                                } else if (newPostDataObj instanceof MultipartFormData) {
                                    // Re-serializes only when the returned object is not equal to
                                    // the one the factory built. The builder is chosen from the
                                    // new object's content type, with the request headers.
                                    if (!newPostDataObj.equals(postDataObj)) {
                                        PostDataBuilder postDataBuilder =
                                                PostDataBuilderCreator.
                                                        create(newPostDataObj.getContentType(),
                                                                headers);
                                        MultipartFormData multipartFormData =
                                                (MultipartFormData) newPostDataObj;
                                        // The multipart object is split into a value map and a
                                        // files map, which go to the two parameters of
                                        // buildKeyValues.
                                        Map<String, List<String>> keyValues =
                                                PostDataUtils.
                                                        buildKeyValuesMap(multipartFormData);
                                        Map<String, List<String>> filesList =
                                                PostDataUtils.buildFilesMap(multipartFormData);
                                        String newPostData =
                                                postDataBuilder.
                                                        buildKeyValues(keyValues, filesList);
                                        // For multipart, both the body text and the file list
                                        // produced from the same files map are replaced.
                                        onBeforeURLRequestMessage.setPostData(newPostData);
                                        onBeforeURLRequestMessage.setFileList(
                                                postDataBuilder.buildFileList(filesList));
                                    }
                                } else if (newPostDataObj instanceof FormData) {
                                    // Plain form data has no files, so only the body text is
                                    // rebuilt and the file list is left as received.
                                    if (!newPostDataObj.equals(postDataObj)) {
                                        FormData formData = (FormData) newPostDataObj;
                                        PostDataBuilder postDataBuilder =
                                                PostDataBuilderCreator.
                                                        create(newPostDataObj.getContentType(),
                                                                headers);
                                        Map<String, List<String>> keyValues =
                                                PostDataUtils.buildKeyValuesMap(formData);
                                        String newPostData =
                                                postDataBuilder.buildKeyValues(keyValues);
                                        onBeforeURLRequestMessage.setPostData(newPostData);
                                    }
                                }
                            }

                            // Compared with the snapshot taken before the delegate ran; identical
                            // text means no override is sent.
                            String newHeaders = headers.getStringRepresentation("\r\n");
                            if (!originalHttpHeaders.equals(newHeaders)) {
                                onBeforeURLRequestMessage.setOverrideHeaders(newHeaders);
                            }

                            // A null URL from the params, or one equal to the original, is not
                            // treated as a new location.
                            String newLocation = params.getURL();
                            if (newLocation != null && !url.equals(newLocation)) {
                                onBeforeURLRequestMessage.setNewLocation(newLocation);
                            }
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onBeforeURLRequest() method has thrown" +
                                            " exception: ",
                                    e);
                        }
                    }
                    // Sent after the try, so when an exception occurs the message still goes back
                    // with whatever fields had already been set on it.
                    getOwner().sendMessage(onBeforeURLRequestMessage);
                }
            } else if (type == MessageType.OnBeforeSendHeaders) {
                // Same pattern as the URL-request branch, except that the delegate gets the live
                // headers object through the params and edits it in place. The message is returned
                // for this context whether or not anything changed.
                OnBeforeSendHeadersMessage onBeforeSendHeadersMessage = (OnBeforeSendHeadersMessage) message;
                if (onBeforeSendHeadersMessage.getBrowserContextId() == getOwner().browserContextId) {
                    if (getOwner().delegate != null) {
                        try {
                            String url = onBeforeSendHeadersMessage.getURL();
                            String method = onBeforeSendHeadersMessage.getMethod();
                            String originalHeaders = onBeforeSendHeadersMessage.getOriginalHeaders();
                            HttpHeadersImpl headers = HttpHeadersImpl.buildFromString(originalHeaders);
                            String originalHttpHeaders = headers.getStringRepresentation("\r\n");

                            BeforeSendHeadersParams params =
                                    new BeforeSendHeadersParams(url, method, headers);
                            getOwner().delegate.onBeforeSendHeaders(params);

                            // Re-serialized after the delegate call, so any edit to the headers
                            // object shows up as a text difference from the snapshot.
                            String newHeaders = headers.getStringRepresentation("\r\n");
                            if (!originalHttpHeaders.equals(newHeaders)) {
                                onBeforeSendHeadersMessage.setOverrideHeaders(newHeaders);
                            }
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onBeforeSendHeaders() method has " +
                                            "thrown exception: ",
                                    e);
                        }
                    }
                    getOwner().sendMessage(onBeforeSendHeadersMessage);
                }
            } else if (type == MessageType.OnSendHeaders) {
                // Notification only: the delegate sees the headers, but nothing is written back
                // and no reply is sent.
                OnSendHeadersMessage onSendHeadersMessage = (OnSendHeadersMessage) message;
                if (onSendHeadersMessage.getBrowserContextId() == getOwner().browserContextId) {
                    if (getOwner().delegate != null) {
                        try {
                            String url = onSendHeadersMessage.getURL();
                            String method = onSendHeadersMessage.getMethod();
                            String headers = onSendHeadersMessage.getHeaders();
                            HttpHeadersImpl httpHeaders = HttpHeadersImpl.buildFromString(headers);
                            SendHeadersParams params = new SendHeadersParams(url, method, httpHeaders);
                            getOwner().delegate.onSendHeaders(params);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onSendHeaders() method has thrown " +
                                            "exception: ",
                                    e);
                        }
                    }
                }
            } else if (type == MessageType.OnHeadersReceived) {
                // Response headers follow the same snapshot-compare-override scheme as request
                // headers, and the message is returned even if the delegate throws.
                OnHeadersReceivedMessage onHeadersReceivedMessage = (OnHeadersReceivedMessage) message;
                if (onHeadersReceivedMessage.getBrowserContextId() == getOwner().browserContextId) {
                    if (getOwner().delegate != null) {
                        try {
                            String url = onHeadersReceivedMessage.getURL();
                            String method = onHeadersReceivedMessage.getMethod();
                            String originalHeaders =
                                    onHeadersReceivedMessage.getOriginalHeaders();
                            HttpHeadersImpl headers = HttpHeadersImpl.buildFromString(originalHeaders);
                            String originalHttpHeaders = headers.getStringRepresentation("\r\n");
                            HeadersReceivedParams params = new HeadersReceivedParams(url, method, headers);
                            getOwner().delegate.onHeadersReceived(params);

                            String newHeaders = headers.getStringRepresentation("\r\n");
                            if (!originalHttpHeaders.equals(newHeaders)) {
                                onHeadersReceivedMessage.setOverrideHeaders(newHeaders);
                            }

                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onHeadersReceived() method has thrown " +
                                            "exception: ",
                                    e);
                        }
                    }
                    getOwner().sendMessage(onHeadersReceivedMessage);
                }
            } else if (type == MessageType.OnBeforeRedirect) {
                // Notification only: the redirect target and response code are passed to the
                // delegate, and no reply is sent.
                OnBeforeRedirectMessage onBeforeRedirectMessage = (OnBeforeRedirectMessage) message;
                if (onBeforeRedirectMessage.getBrowserContextId() == getOwner().browserContextId) {
                    if (getOwner().delegate != null) {
                        try {
                            String url = onBeforeRedirectMessage.getURL();
                            String method = onBeforeRedirectMessage.getMethod();
                            int responseCode = onBeforeRedirectMessage.getResponseCode();
                            String newLocation = onBeforeRedirectMessage.getNewLocation();
                            BeforeRedirectParams params =
                                    new BeforeRedirectParams(url, method, responseCode, newLocation);
                            getOwner().delegate.onBeforeRedirect(params);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onBeforeRedirect() method has thrown " +
                                            "exception: ",
                                    e);
                        }
                    }
                }
            } else if (type == MessageType.OnResponseStarted) {
                // Notification only: no reply is sent, and the delegate cannot change anything
                // here.
                OnResponseStartedMessage onResponseStartedMessage = (OnResponseStartedMessage) message;
                if (onResponseStartedMessage.getBrowserContextId() == getOwner().browserContextId) {
                    if (getOwner().delegate != null) {
                        try {
                            String url = onResponseStartedMessage.getURL();
                            String method = onResponseStartedMessage.getMethod();
                            int responseCode = onResponseStartedMessage.getResponseCode();
                            ResponseStartedParams params =
                                    new ResponseStartedParams(url, method, responseCode);
                            getOwner().delegate.onResponseStarted(params);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onResponseStarted() method has thrown " +
                                            "exception: ",
                                    e);
                        }
                    }
                }
            } else if (type == MessageType.OnCompleted) {
                // The status and error code conversions run inside the try, so a conversion that
                // throws is logged like a delegate failure and the delegate is not called.
                OnCompletedMessage onCompletedMessage = (OnCompletedMessage) message;
                if (onCompletedMessage.getBrowserContextId() == getOwner().browserContextId) {
                    if (getOwner().delegate != null) {
                        try {
                            RequestStatus status = RequestStatus.valueOf(onCompletedMessage.getStatus());
                            NetError error = NetError.valueOf(onCompletedMessage.getErrorCode());
                            String url = onCompletedMessage.getURL();
                            String method = onCompletedMessage.getMethod();
                            int responseCode = onCompletedMessage.getResponseCode();
                            RequestCompletedParams params =
                                    new RequestCompletedParams(url, method, responseCode, status, error);
                            getOwner().delegate.onCompleted(params);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE,
                                    "The NetworkDelegate.onCompleted() method has thrown " +
                                            "exception: ",
                                    e);
                        }
                    }
                }
            } else if (type == MessageType.OnPACScriptError) {
                // Ignored.
            } else if (type == MessageType.OnRunAuthDialog) {
                // Every auth request for this context gets a CloseAuthDialogMessage for the same
                // dialog id. It is sent at once, with cancel false and empty credentials, when
                // there is no delegate; otherwise it comes later from the event queue.
                final OnRunAuthDialogMessage onRunAuthDialogMessage = (OnRunAuthDialogMessage) message;
                if (onRunAuthDialogMessage.getBrowserContextId() == getOwner().browserContextId) {
                    if (getOwner().delegate == null) {
                        getOwner().sendMessage(
                                new CloseAuthDialogMessage(
                                        MessageUIDGenerator.generate(),
                                        getOwner().browserContextId,
                                        onRunAuthDialogMessage.getDialogID(),
                                        false,
                                        "",
                                        ""));
                    } else {
                        // Deferred to the event queue, so onMessageReceived returns before the
                        // delegate is asked.
                        getOwner().eventQueue.invokeLater(new Runnable() {

                            // Holds the handler and the message from this call so that run can use
                            // them when the queue executes it.
                            private NetworkMessageHandler messageHandler = NetworkMessageHandler.this;
                            private OnRunAuthDialogMessage authMessage = onRunAuthDialogMessage;

                            public final void run() {
                                try {
                                    String url = authMessage.getURL();
                                    String host = authMessage.getHost();
                                    boolean proxy = authMessage.isProxy();
                                    String scheme = authMessage.getScheme();
                                    int port = authMessage.getPort();
                                    String realm = authMessage.getRealm();
                                    AuthRequiredParams params = new AuthRequiredParams(
                                            url, host, port, proxy, scheme, realm);
                                    // A false result from onAuthRequired sets cancel; otherwise
                                    // the username and password left in the params are sent. The
                                    // delegate field is read when run executes, not when the
                                    // message arrived.
                                    boolean cancel = !messageHandler.getOwner().delegate.onAuthRequired(params);
                                    String username = params.getUsername();
                                    String password = params.getPassword();
                                    messageHandler.getOwner().sendMessage(new CloseAuthDialogMessage(
                                            MessageUIDGenerator.generate(),
                                            messageHandler.getOwner().browserContextId,
                                            authMessage.getDialogID(),
                                            cancel,
                                            username,
                                            password));
                                } catch (Exception e) {
                                    // On any failure the dialog is still closed with cancel false
                                    // and empty credentials, matching the no-delegate path. The
                                    // reply is sent before the error is logged.
                                    messageHandler.getOwner().sendMessage(
                                            new CloseAuthDialogMessage(
                                                    MessageUIDGenerator.generate(),
                                                    messageHandler.getOwner().browserContextId,
                                                    authMessage.getDialogID(),
                                                    false,
                                                    "",
                                                    ""));
                                    logger.log(Level.SEVERE,
                                            "The DialogHandler.onAuthRequired() method has " +
                                                    "thrown exception: ",
                                            e);
                                }
                            }
                        }
                        );
                    }
                }
            } else if (type == MessageType.OnCanGetCookies) {
                OnCanGetCookiesMessage onCanGetCookiesMessage = (OnCanGetCookiesMessage) message;
                // Unlike the other kinds, cookie queries are not filtered by browser context id.
                // The reply is sent even when there is no delegate or it throws, and then the
                // message keeps whatever answer it arrived with.
                if (delegate != null) {
                    String url = onCanGetCookiesMessage.getURL();
                    try {
                        // The cookie string is parsed before the delegate is asked; if parsing
                        // throws, it is logged and the delegate is skipped.
                        List cookies =
                                CookieParser.cookiesFromString(onCanGetCookiesMessage.getCookies());
                        boolean canGetCookies = getOwner().delegate.onCanGetCookies(url, cookies);
                        onCanGetCookiesMessage.setCanGetCookies(canGetCookies);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE,
                                "The DialogHandler.onCanGetCookies() method has thrown exception: ",
                                e);
                    }
                }
                getOwner().sendMessage(onCanGetCookiesMessage);
            } else if (type == MessageType.OnCanSetCookies) {
                OnCanSetCookiesMessage onCanSetCookiesMessage = (OnCanSetCookiesMessage) message;
                // Same handling as the get-cookies branch: no context-id check, and the message is
                // always returned.
                if (delegate != null) {
                    String url = onCanSetCookiesMessage.getURL();
                    try {
                        List cookies =
                                CookieParser.cookiesFromString(onCanSetCookiesMessage.getCookies());
                        boolean canSetCookies = getOwner().delegate.onCanSetCookies(url, cookies);
                        onCanSetCookiesMessage.setCanSetCookies(canSetCookies);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE,
                                "The DialogHandler.onCanSetCookies() method has thrown exception: ",
                                e);
                    }
                }
                getOwner().sendMessage(onCanSetCookiesMessage);
            }
        }

        /**
         * Used by the anonymous auth runnable, through its captured handler reference, to reach
         * the outer instance's fields.
         */
        private NetworkDelegateImpl getOwner() {
            return NetworkDelegateImpl.this;
        }
    }

}
