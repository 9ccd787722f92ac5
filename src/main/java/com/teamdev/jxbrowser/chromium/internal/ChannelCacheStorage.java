package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.CacheStorage;
import com.teamdev.jxbrowser.chromium.events.Callback;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ClearCacheMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCacheClearMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Channel implementation of the CacheStorage interface.
 */
public class ChannelCacheStorage implements CacheStorage {
    /**
     * The channel to transfer messages.
     */
    private final Channel channel;

    /**
     * The map of callbacks with message uid as a key.
     */
    private final Map<Integer, Callback> callbacks;

    /**
     * Creates channel cache storage.
     *
     * @param channel to transfer messages
     */
    public ChannelCacheStorage(Channel channel) {
        this.channel = channel;
        this.callbacks = new HashMap<Integer, Callback>();
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void clearCache() {
        clearCache(null);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void clearCache(Callback callback) {
        // The same uid serves as both ids of the message, and the request id is what the reply is
        // matched on.
        final int uid = MessageUIDGenerator.generate();
        final ClearCacheMessage message = new ClearCacheMessage(uid, uid);
        // Without a callback nothing is registered, so a later reply for this uid is simply
        // dropped.
        if (callback != null) {
            callbacks.put(message.getRequestId(), callback);
        }

        channel.send(message);
    }

    /**
     * Handles on cache cleared message.
     *
     * @param message the on cache cleared message
     * @param eventQueue the chromium event queue
     */
    public synchronized void handleMessage(OnCacheClearMessage message,
                                           ChromiumEventQueue eventQueue) {
        // remove, not get, so each callback runs at most once even if a reply repeats.
        final Callback callback = callbacks.remove(message.getRequestId());
        if (callback != null) {
            // The callback runs on the event queue thread, not the thread delivering the reply.
            eventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    callback.invoke();
                }
            });
        }
    }
}
