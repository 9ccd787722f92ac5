/*
 * Starts a Server on port 0 before each test, records connected and disconnected channels and
 * received messages in blocking queues, and afterwards closes every client socket and then stops
 * the server. Most tests act as the engine: they write raw message bytes from a client socket,
 * where a hello text such as "5:3:Browser" gives channel id 5, browser id 3 and type Browser. They
 * then wait on the queues with timeouts. The last two tests drive SocketChannelReader and IPC
 * directly, without a client socket.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelStreamListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ServerAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessagesBufferIterator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHelloMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnPaintMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.PingMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

/**
 * Drives {@link Server} through a client socket that plays the engine; a channel reader and IPC's
 * start on their own.
 */
public class ServerTest {

    private final Server server = new Server();
    /**
     * Filled from the listener in startServer and read by tests through poll with a timeout.
     */
    private final BlockingQueue<Channel> connected = new LinkedBlockingQueue<Channel>();
    private final BlockingQueue<Channel> disconnected = new LinkedBlockingQueue<Channel>();
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
    /**
     * Each socket opened by connect, closed in stopServer before the server stops.
     */
    private final List<Socket> sockets = new ArrayList<Socket>();

    @Before
    public void startServer() throws Exception {
        // Keeps tests from connecting before the server reports that it has started.
        final CountDownLatch started = new CountDownLatch(1);
        server.addServerListener(new ServerAdapter() {
            @Override
            public void onServerStarted() {
                started.countDown();
            }

            @Override
            public void onChannelConnected(Channel channel) {
                // On the reader thread, before the next message is handed out.
                channel.addChannelListener(new ChannelListener() {
                    public void onMessageReceived(Message message) {
                        received.add(message);
                    }
                });
                // The message listener is attached before the channel reaches the queue, so a test
                // that takes the channel never misses its first message.
                connected.add(channel);
            }

            @Override
            public void onChannelDisconnected(Channel channel) {
                disconnected.add(channel);
            }
        });
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // start runs off the test thread, which waits on the latch; the thread is a daemon
                // so it does not keep the JVM alive.
                server.start(0);
            }
        });
        thread.setDaemon(true);
        thread.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
    }

    @After
    public void stopServer() throws IOException {
        for (Socket socket : sockets) {
            socket.close();
        }
        server.stop();
    }

    private Socket connect() throws IOException {
        // Connects to the port the server actually bound, since start was given 0.
        Socket socket = new Socket("127.0.0.1", server.getPort());
        sockets.add(socket);
        return socket;
    }

    private static byte[] hello(String text) {
        // Builds a hello frame with UID 1 carrying the "channel:browser:type" text.
        return new OnHelloMessage(1, text).toBytes();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf pads a to the joint length with zeros, then arraycopy fills the tail with b; 3
        // and 2 bytes give 5.
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static Message readMessage(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        while (true) {
            // The whole buffer is reparsed after each read until a complete message appears. Bytes
            // after that first message are dropped, and end of stream before a full message gives
            // null.
            MessagesBufferIterator iterator = new MessagesBufferIterator(buffer.toByteArray());
            if (iterator.hasNext()) {
                return iterator.next();
            }
            int read = in.read(chunk);
            if (read == -1) {
                return null;
            }
            buffer.write(chunk, 0, read);
        }
    }

    private Channel poll(BlockingQueue<Channel> queue) throws InterruptedException {
        // Returns null when nothing arrives within 5 seconds.
        return queue.poll(5, TimeUnit.SECONDS);
    }

    @Test(timeout = 10000)
    public void helloAndMessageInOneReadGiveChannelAndMessage() throws Exception {
        // The hello and a ping go out in one write, so the server must split two frames out of the
        // same read.
        connect().getOutputStream().write(concat(hello("5:3:Browser"), new PingMessage(7, true).toBytes()));

        Channel channel = poll(connected);
        assertEquals(5, channel.getChannelId());
        assertEquals(3, channel.getBrowserId());
        assertEquals(ChannelType.Browser, channel.getType());
        PingMessage ping = (PingMessage) received.poll(5, TimeUnit.SECONDS);
        assertEquals(7, ping.getUID());
        assertTrue(ping.isAlive());
    }

    @Test(timeout = 10000)
    public void postReturnsReplyWithSameUidAndType() throws Exception {
        final Socket socket = connect();
        socket.getOutputStream().write(hello("1:0:Main"));
        Channel channel = poll(connected);
        Thread engine = new Thread(new Runnable() {
            public void run() {
                try {
                    Message request = readMessage(socket.getInputStream());
                    OutputStream out = socket.getOutputStream();
                    // The reply has the request's UID but the wrong type, the next ping has the
                    // right type but UID+1, and only the third ping matches on both.
                    out.write(new OnPaintMessage(request.getUID()).toBytes());
                    out.write(new PingMessage(request.getUID() + 1, false).toBytes());
                    out.write(new PingMessage(request.getUID(), true).toBytes());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        engine.start();

        // post blocks until the matching reply arrives, so it must skip the first two frames and
        // return UID 42 with alive true.
        PingMessage reply = channel.post(new PingMessage(42, false));
        assertEquals(42, reply.getUID());
        assertTrue(reply.isAlive());
    }

    @Test(timeout = 10000)
    public void frameSplitAcrossReadsIsParsed() throws Exception {
        // A 3000-char path makes a large frame, so splitting it tests reassembly of one long
        // message.
        char[] path = new char[3000];
        Arrays.fill(path, 'p');
        byte[] frame = new OnPaintMessage(9, 1L, 2L, 3, 4, 5, 6, 7, 8, 9, new String(path), 1.5)
                .toBytes();
        OutputStream out = connect().getOutputStream();
        // Only the first 10 frame bytes follow the hello, leaving the reader with an incomplete
        // frame.
        out.write(concat(hello("2:2:Render"), Arrays.copyOf(frame, 10)));
        out.flush();
        assertNotNull(poll(connected));
        // The pause makes it likely that the rest of the frame arrives in a separate read.
        Thread.sleep(100);
        out.write(Arrays.copyOfRange(frame, 10, frame.length));

        OnPaintMessage paint = (OnPaintMessage) received.poll(5, TimeUnit.SECONDS);
        assertEquals(9, paint.getUID());
        assertEquals(2L, paint.getSharedMemoryHandle());
        assertEquals(9, paint.getRectHeight());
        assertEquals(new String(path), paint.getMemoryFilePath());
        assertEquals(1.5, paint.getDeviceScaleFactor(), 0);
    }

    @Test(timeout = 10000)
    public void malformedHelloClosesConnection() throws Exception {
        Socket socket = connect();
        // Keeps the read below from blocking past 5 seconds if the server never closes the socket.
        socket.setSoTimeout(5000);
        // The browser id "x" is not a number, so the hello is malformed.
        socket.getOutputStream().write(hello("5:x:Browser"));

        // A read of -1 means the server closed the connection.
        assertEquals(-1, socket.getInputStream().read());
        assertNull(connected.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test(timeout = 10000)
    public void closedChannelIsReportedOnceAndRefusesWrites() throws Exception {
        Socket socket = connect();
        socket.getOutputStream().write(hello("4:4:Browser"));
        Channel channel = poll(connected);
        // Closing the client end is the only trigger for the disconnect.
        socket.close();

        assertSame(channel, poll(disconnected));
        assertTrue(channel.isClosed());
        try {
            channel.post(new PingMessage(1, true));
            fail();
        } catch (IllegalStateException expected) {
        }
        // A second disconnect report for the same channel would appear here.
        assertNull(disconnected.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test(timeout = 10000)
    public void failedReadEndsReaderAndClosesStream() throws Exception {
        // With isClosed both true and false, a reader whose stream throws on read must close the
        // stream exactly once.
        for (final boolean closed : new boolean[]{true, false}) {
            final AtomicInteger closes = new AtomicInteger();
            // run is called on the test thread, so it must return after the failed read for the
            // loop to go on.
            new SocketChannelReader(new ChannelStream() {
                public InputStream getInputStream() {
                    return new InputStream() {
                        public int read() throws IOException {
                            throw new IOException("read failed");
                        }
                    };
                }

                public OutputStream getOutputStream() {
                    return null;
                }

                public boolean isClosed() {
                    return closed;
                }

                public void close() {
                    closes.incrementAndGet();
                }

                public void addChannelStreamListener(ChannelStreamListener listener) {
                }

                public void removeChannelStreamListener(ChannelStreamListener listener) {
                }
            }).run();
            assertEquals(1, closes.get());
        }
    }

    @Test(timeout = 20000)
    public void processEndingBeforeItsMainChannelFailsIPCStart() throws Exception {
        // The directory holds an empty file with the engine's name, and the overridden start
        // returns 0 without launching anything. No main channel ever connects, so ipc.start must
        // throw IPCException.
        File dir = Files.createTempDirectory("engine").toFile();
        assertTrue(new File(dir, "jxbrowser-chromium").createNewFile());
        IPC ipc = new IPC(new Server(), new ChromiumProcess(dir.getPath()) {
            public int start(int port) {
                return 0;
            }
        });
        try {
            ipc.start();
            fail("IPC started without a main channel");
        } catch (IPCException expected) {
        } finally {
            // Stops the server that IPC was given, through its server field, whether or not start
            // threw.
            ipc.server.stop();
        }
    }
}
