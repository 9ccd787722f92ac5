package com.teamdev.jxbrowser.chromium.internal.ipc.events;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;

/**
 * Learns when a channel stream is accepted as a channel and when that channel's stream closes.
 */
public interface ChannelStreamListener {

    void onChannelStreamAccepted(Channel channel);

    /**
     * SocketChannelStream calls this at most once, and only once accepted.
     */
    void onChannelStreamClosed(Channel channel);
}
