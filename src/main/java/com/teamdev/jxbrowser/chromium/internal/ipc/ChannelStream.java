package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelStreamListener;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The two-way byte stream under a channel.
 */
public interface ChannelStream {

    InputStream getInputStream();

    OutputStream getOutputStream();

    boolean isClosed();

    /**
     * Closes the stream. Calling it again does nothing.
     */
    void close();

    /**
     * Listeners hear when the stream becomes a channel and when it closes.
     */
    void addChannelStreamListener(ChannelStreamListener listener);

    void removeChannelStreamListener(ChannelStreamListener listener);
}
