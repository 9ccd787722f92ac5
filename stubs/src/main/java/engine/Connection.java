// Stand-in for the engine process: one socket channel to the library.
package engine;

import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessagesBufferIterator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHelloMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A socket to the library's server. It says hello first, then reads frames on its own thread:
 * answers to {@link #post} are handed to the waiting caller, everything else goes to
 * {@link Engine#dispatch}.
 */
final class Connection {

    final ChannelType type;
    final Browser browser;
    private final Socket socket;
    private final OutputStream out;
    private final List<Waiter> waiters = new CopyOnWriteArrayList<Waiter>();

    Connection(int port, long channelId, long browserId, ChannelType type, Browser browser)
            throws IOException {
        this.type = type;
        this.browser = browser;
        socket = new Socket("127.0.0.1", port);
        socket.setTcpNoDelay(true);
        out = new BufferedOutputStream(socket.getOutputStream());
        send(new OnHelloMessage(MessageUIDGenerator.generate(),
                channelId + ":" + browserId + ":" + type.name()));
        Thread reader = new Thread(new Runnable() {
            public void run() {
                read();
            }
        }, "engine-" + type + "-" + channelId);
        reader.start();
    }

    synchronized void send(Message message) {
        try {
            out.write(message.toBytes());
            out.flush();
        } catch (IOException e) {
            Engine.log("Failed to send " + message.getType() + " on " + type + ": " + e);
        }
    }

    /**
     * Sends a message and waits for the answer: the same type and uid, or, when reply types are
     * given, the next message of one of them. Returns null if none came or the socket closed.
     */
    Message post(Message message, MessageType... replyTypes) {
        Waiter waiter = new Waiter(message, Arrays.asList(replyTypes));
        waiters.add(waiter);
        try {
            send(message);
            waiter.latch.await(300, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            waiters.remove(waiter);
        }
        return waiter.reply;
    }

    /**
     * As {@link #post}, called on the browser's queue: the browser's messages that come while it
     * waits run meanwhile, as the library may ask the page again before it answers.
     */
    Message postNested(Message message) {
        BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
        BlockingQueue<Runnable> outer;
        synchronized (browser) {
            outer = browser.nested;
            browser.nested = tasks;
        }
        Waiter waiter = new Waiter(message, Collections.<MessageType>emptyList());
        waiters.add(waiter);
        try {
            send(message);
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(300);
            while (waiter.latch.getCount() > 0 && System.currentTimeMillis() < end) {
                Runnable task = tasks.poll(10, TimeUnit.MILLISECONDS);
                if (task != null) {
                    task.run();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            waiters.remove(waiter);
            synchronized (browser) {
                browser.nested = outer;
            }
            for (Runnable task; (task = tasks.poll()) != null; ) {
                task.run();
            }
        }
        return waiter.reply;
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                int length = in.readInt();
                ByteBuffer frame = ByteBuffer.allocate(length + 4).putInt(length);
                in.readFully(frame.array(), 4, length);
                MessagesBufferIterator messages = new MessagesBufferIterator(frame.array());
                while (messages.hasNext()) {
                    Message message = messages.next();
                    if (!answers(message)) {
                        Engine.dispatch(this, message);
                    }
                }
            }
        } catch (IOException e) {
            // The library closed the socket.
        } finally {
            close();
            for (Waiter waiter : waiters) {
                waiter.latch.countDown();
            }
            Engine.closed(this);
        }
    }

    private boolean answers(Message message) {
        for (Waiter waiter : waiters) {
            boolean match = waiter.replyTypes.isEmpty()
                    ? message.getType() == waiter.request.getType()
                            && message.getUID() == waiter.request.getUID()
                    : waiter.replyTypes.contains(message.getType());
            if (match && waiter.reply == null) {
                waiter.reply = message;
                waiter.latch.countDown();
                return true;
            }
        }
        return false;
    }

    private static final class Waiter {
        final Message request;
        final List<MessageType> replyTypes;
        final CountDownLatch latch = new CountDownLatch(1);
        volatile Message reply;

        Waiter(Message request, List<MessageType> replyTypes) {
            this.request = request;
            this.replyTypes = replyTypes;
        }
    }
}
