/*
 * Wraps one accepted socket as a channel stream and sends two events to its listeners. Accepted
 * fires when accept binds the stream to a channel, and closed fires on the first close. The closed
 * flag uses compare-and-set, so among several threads calling close, only one closes the socket
 * and notifies. The copy-on-write list lets listeners be added or removed while events are being
 * delivered.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelStreamListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link ChannelStream} over one accepted socket. It reports the channel it was accepted as
 * and, once, the closing of that same channel.
 */
public class SocketChannelStream implements ChannelStream {

    private final Socket socket;
    private final List<ChannelStreamListener> listeners =
            new CopyOnWriteArrayList<ChannelStreamListener>();
    private final AtomicBoolean closed = new AtomicBoolean();
    /**
     * Volatile so that a close on another thread sees the channel set by accept.
     */
    private volatile Channel channel;

    public SocketChannelStream(Socket socket) {
        this.socket = socket;
    }

    public InputStream getInputStream() {
        try {
            // Each call asks the socket again; an IOException is rethrown unchecked as
            // ChannelException.
            return socket.getInputStream();
        } catch (IOException e) {
            throw new ChannelException("Failed to get socket input stream.", e);
        }
    }

    public OutputStream getOutputStream() {
        try {
            return socket.getOutputStream();
        } catch (IOException e) {
            throw new ChannelException("Failed to get socket output stream.", e);
        }
    }

    public boolean isClosed() {
        // Becomes true only through close on this object. A socket closed by the remote side does
        // not set it.
        return closed.get();
    }

    /**
     * Makes this stream the given channel's and tells the listeners.
     */
    public void accept(Channel channel) {
        this.channel = channel;
        // Calling accept again replaces the channel and notifies every listener a second time.
        for (ChannelStreamListener listener : listeners) {
            listener.onChannelStreamAccepted(channel);
        }
    }

    public void close() {
        // Only the first call gets past this line; later calls return without touching the socket
        // or the listeners.
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        try {
            // An IOException from the socket is swallowed, so the listeners are still told about
            // the close.
            socket.close();
        } catch (IOException ignored) {
        }
        // Read once into a local so that the null check and the notifications use the same
        // channel.
        Channel closedChannel = channel;
        // A stream that was never accepted has no channel to report.
        if (closedChannel != null) {
            for (ChannelStreamListener listener : listeners) {
                listener.onChannelStreamClosed(closedChannel);
            }
        }
    }

    public void addChannelStreamListener(ChannelStreamListener listener) {
        listeners.add(listener);
    }

    public void removeChannelStreamListener(ChannelStreamListener listener) {
        listeners.remove(listener);
    }
}
