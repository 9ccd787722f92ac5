package com.teamdev.jxbrowser.chromium.internal.ipc.events;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;

/**
 * Receives the messages that arrive on a channel. Called on the channel's reader thread.
 */
public interface ChannelListener {

    /**
     * Runs on the reader thread; slow work here delays later messages.
     */
    void onMessageReceived(Message message);
}
