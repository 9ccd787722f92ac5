/*
 * All four callbacks are empty, so a subclass can react only to channel disconnects, for example,
 * and ignore server start and stop.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.events;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;

/**
 * An empty {@link ServerListener} to extend.
 */
public class ServerAdapter implements ServerListener {

    public void onServerStarted() {
    }

    public void onServerStopped() {
    }

    public void onChannelConnected(Channel channel) {
    }

    public void onChannelDisconnected(Channel channel) {
    }
}
