package com.teamdev.jxbrowser.chromium.internal.ipc.events;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;

/**
 * Learns when the IPC server starts and stops and when channels connect and disconnect.
 */
public interface ServerListener {

    void onServerStarted();

    void onServerStopped();

    /**
     * Gives the connected channel, so its id, browser id and type are at hand.
     */
    void onChannelConnected(Channel channel);

    void onChannelDisconnected(Channel channel);
}
