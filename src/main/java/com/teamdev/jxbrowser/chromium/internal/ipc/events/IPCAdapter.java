/*
 * Both callbacks are empty, so a subclass overrides only the channel event it cares about.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.events;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;

/**
 * An empty {@link IPCListener} to extend.
 */
public class IPCAdapter implements IPCListener {

    public void onChannelAdded(Channel channel) {
    }

    public void onChannelRemoved(Channel channel) {
    }
}
