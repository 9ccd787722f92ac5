package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;

/**
 * One connection to the remote process, identified by its id and type and tagged with the id of
 * the browser it serves.
 */
public interface Channel extends Sender {

    long getChannelId();

    long getBrowserId();

    ChannelType getType();

    boolean isClosed();

    /**
     * Listeners are called on the reader thread, as ChannelListener states.
     */
    void addChannelListener(ChannelListener listener);

    void removeChannelListener(ChannelListener listener);

    /**
     * Messages written after this call are dropped; those written before it are still sent.
     */
    void blockWriteMessages();

    /**
     * Waits until every {@link #post} in progress has returned.
     */
    void waitForPendingPostRequests();

    /**
     * An empty {@link ChannelListener} to extend.
     */
    class ChannelListenerAdapter implements ChannelListener {

        /**
         * Does nothing. Same as ChannelAdapter in the events package; either can be extended,
         * overriding only what is needed.
         */
        public void onMessageReceived(Message message) {
        }
    }
}
