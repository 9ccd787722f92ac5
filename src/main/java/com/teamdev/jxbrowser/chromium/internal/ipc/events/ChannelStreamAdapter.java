/*
 * Both callbacks are empty, so a subclass overrides only the one it needs, such as the close
 * notice.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.events;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;

/**
 * An empty {@link ChannelStreamListener} to extend.
 */
public class ChannelStreamAdapter implements ChannelStreamListener {

    public void onChannelStreamAccepted(Channel channel) {
    }

    public void onChannelStreamClosed(Channel channel) {
    }
}
