/*
 * Wraps one accepted connection, with its reader and writer, as a channel whose channel id,
 * browser id and type come from the SocketInfo sent in the hello message. send hands a message to
 * the writer without waiting. post sends and then blocks until a message with the same UID and
 * type comes back through the reader's listeners, the stream closes, or LatchUtil's default
 * 300-second wait runs out. Channel listeners are registered directly on the reader, so they run
 * on the reader thread. pendingPostRequests counts posts in flight so that
 * waitForPendingPostRequests can wait for all of them to finish.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelStreamAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelStreamListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Represents an encapsulated abstraction over stream. Uses IPC reader and writer to manage stream
 * connection. It also works with a single stream connection and one reader and writer. It does not
 * manipulate with the state of underlying Chromium processes or browsers and does not monitor
 * their states.
 * <p/>
 * Instances of this class are created when the association connection has been established between
 * a client and a server.
 */
public class SocketChannel implements Channel {

    private final ChannelStream stream;
    private final SocketInfo info;
    private final SocketChannelReader reader;
    private final SocketChannelWriter writer;
    /**
     * Number of post calls between registration and cleanup; incremented before sending and
     * decremented in a finally block, so a failed send or a timeout still lowers it.
     */
    private final AtomicInteger pendingPostRequests;

    public SocketChannel(ChannelStream stream,
                         SocketInfo info,
                         SocketChannelReader reader,
                         SocketChannelWriter writer) {
        this.stream = stream;
        this.info = info;
        this.reader = reader;
        this.writer = writer;
        this.pendingPostRequests = new AtomicInteger();
    }

    public long getChannelId() {
        return info.getChannelId();
    }

    public long getBrowserId() {
        return info.getBrowserId();
    }

    public boolean isClosed() {
        return stream.isClosed();
    }

    public ChannelType getType() {
        return info.getChannelType();
    }

    public void addChannelListener(ChannelListener listener) {
        reader.addChannelListener(listener);
    }

    public void removeChannelListener(ChannelListener listener) {
        reader.removeChannelListener(listener);
    }

    public List<ChannelListener> getChannelListeners() {
        return reader.getChannelListeners();
    }

    public void blockWriteMessages() {
        writer.blockWriteMessages();
    }

    public void waitForPendingPostRequests() {
        // Polls every 25 ms with no time limit; an interrupt is recorded again and the loop keeps
        // polling, so the method returns only when the count is zero.
        while (this.pendingPostRequests.get() != 0) {
            try {
                TimeUnit.MILLISECONDS.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void send(Message message) {
        writer.write(message);
    }

    private void detachStreamListener(ChannelStreamListener listener) {
        stream.removeChannelStreamListener(listener);
    }

    public <T extends Message> T post(T message) {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<T> response = new AtomicReference<T>();
        // Matches replies by UID and type and stores the first match; a later match would
        // overwrite it only if it arrived before cleanup.
        ResponseListener<T> responseListener = new ResponseListener<T>(message) {
            @Override
            public void handleResponse(T responseMessage) {
                response.set(responseMessage);
                latch.countDown();
            }
        };
        // Releases the waiter when the stream closes, leaving the response empty so the check
        // after the wait can tell the two outcomes apart.
        ChannelStreamListener streamCloseListener = new ChannelStreamAdapter() {
            @Override
            public void onChannelStreamClosed(Channel channel) {
                latch.countDown();
            }
        };

        // Both listeners are registered before sending, so a reply that arrives right after the
        // write is not missed.
        addChannelListener(responseListener);
        stream.addChannelStreamListener(streamCloseListener);
        pendingPostRequests.incrementAndGet();
        try {
            send(message);

            // Waits up to 300 seconds; a timeout throws a ChannelException and skips the response
            // check below.
            LatchUtil.await(latch, new ChannelException("Failed to send message.",
                            new TimeoutException()));
        } finally {
            removeChannelListener(responseListener);
            detachStreamListener(streamCloseListener);
            pendingPostRequests.decrementAndGet();
        }
        // The latch was released without a response, which only the stream-close listener does.
        if (response.get() == null) {
            throw new IllegalStateException(
                    "Channel stream was closed before response has been received.");
        }
        return response.get();
    }

    private static abstract class ResponseListener<T extends Message> implements ChannelListener {

        private final Message request;

        protected ResponseListener(Message request) {
            this.request = request;
        }

        @SuppressWarnings("unchecked")
        public final void onMessageReceived(Message message) {
            // A message counts as a reply only if both its UID and its type equal the request's;
            // all other traffic on the channel passes by unhandled.
            boolean isSameId = request.getUID() == message.getUID();
            boolean isSameType = request.getType() == message.getType();
            if (isSameId && isSameType) {
                handleResponse((T)message);
            }
        }

        public abstract void handleResponse(T response);
    }

    @Override
    public String toString() {
        // Used in the server's log lines for accepted and closed channels.
        return "SocketChannel{cid=" + info.getChannelId() + ", bid=" + info.getBrowserId() +
                ", type=" + info.getChannelType() + '}';
    }
}
