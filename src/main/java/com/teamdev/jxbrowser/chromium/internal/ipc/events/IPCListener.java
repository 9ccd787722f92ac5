package com.teamdev.jxbrowser.chromium.internal.ipc.events;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;

/**
 * Learns when IPC starts or stops tracking a channel.
 */
public interface IPCListener {

    /**
     * Called with the channel itself, so its id and type are at hand.
     */
    void onChannelAdded(Channel channel);

    void onChannelRemoved(Channel channel);
}
