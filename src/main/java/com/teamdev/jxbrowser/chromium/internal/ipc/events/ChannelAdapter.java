package com.teamdev.jxbrowser.chromium.internal.ipc.events;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;

/**
 * An empty {@link ChannelListener} to extend.
 */
public class ChannelAdapter implements ChannelListener {

    /**
     * Does nothing; same as Channel.ChannelListenerAdapter.
     */
    public void onMessageReceived(Message message) {
    }
}
