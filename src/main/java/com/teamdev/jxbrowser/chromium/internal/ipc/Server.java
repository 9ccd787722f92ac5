/*
 * Accepts local client connections and turns each one into a channel once the client introduces
 * itself. start() binds to the loopback address and then runs a blocking accept loop on the
 * calling thread until stop() closes the socket. Each accepted socket gets a SocketChannelStream
 * plus a reader and a writer, each on a new thread. The reader waits for an OnHelloMessage whose
 * text SocketInfo parses, and only then is the stream accepted as a SocketChannel. Stream accept
 * and close events are relayed to ServerListeners as channel connected and disconnected. Every
 * notification iterates a snapshot of the copy-on-write listener list, so listeners may add or
 * remove themselves while being notified.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelStreamAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ServerListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHelloMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * Server is responsible for acceptance of incoming client connections through a special designated
 * port. When the connection is accepted, we start accepting IPC Channels created on top of a TCP
 * request.
 */
public class Server {

    private static final Logger logger = LoggerProvider.getIPCLogger();

    private final List<ServerListener> serverListeners =
            new CopyOnWriteArrayList<ServerListener>();
    private ServerSocket serverSocket;

    public void addServerListener(ServerListener listener) {
        // Registering the same listener twice has no effect, so it is notified once per event.
        if (!serverListeners.contains(listener)) {
            serverListeners.add(listener);
        }
    }

    public void removeServerListener(ServerListener listener) {
        serverListeners.remove(listener);
    }

    public List<ServerListener> getServerListeners() {
        return new ArrayList<ServerListener>(serverListeners);
    }

    public int getPort() {
        // Returns 0 until start() has created the socket.
        if (serverSocket != null) {
            return serverSocket.getLocalPort();
        }

        return 0;
    }

    /**
     * Creates a socket connection at a specified port and location. This is a blocking operation.
     * Can be stopped only by calling {@link #stop()}.
     *
     * @param port Port number
     */
    public void start(int port) {
        // Only an open socket counts as started, so after stop() a new call binds a fresh socket.
        if (isStarted()) return;

        try {
            InetAddress address = InetAddress.getByName("127.0.0.1");
            // A backlog of 0 makes the JDK use its default queue length.
            serverSocket = new ServerSocket(port, 0, address);
        } catch (IOException e) {
            // On a bind failure no listener hears onServerStarted; the exception leaves start() on
            // the caller's thread, where IPC's server thread catches it and releases its latches.
            throw new ServerException("Failed to create socket at port: " + port, e);
        }

        // Fired only after the bind succeeded, so a listener can rely on the port accepting
        // connections from this point.
        for (ServerListener serverListener : getServerListeners()) {
            serverListener.onServerStarted();
        }

        while (true) {
            final Socket socket;
            try {
                // Blocks until a client connects; closing the socket from stop() makes this call
                // throw.
                socket = serverSocket.accept();
            } catch (IOException e) {
                // An open socket means a real accept failure, which propagates out of start()
                // without onServerStopped; a closed socket means a normal stop.
                if (!serverSocket.isClosed()) {
                    throw new ServerException("Failed to accept client connection.", e);
                }

                // After a normal stop, listeners hear onServerStopped here as well as from stop()
                // itself, so they can receive it twice.
                for (ServerListener serverListener : getServerListeners()) {
                    serverListener.onServerStopped();
                }
                return;
            }

            final SocketChannelStream channelStream = new SocketChannelStream(socket);
            channelStream.addChannelStreamListener(new ChannelStreamAdapter() {
                @Override
                public void onChannelStreamClosed(Channel channel) {
                    logger.info("Channel is closed: " + channel);

                    for (ServerListener serverListener : getServerListeners()) {
                        serverListener.onChannelDisconnected(channel);
                    }
                }

                @Override
                public void onChannelStreamAccepted(Channel channel) {
                    logger.info("Channel is accepted: " + channel);

                    for (ServerListener serverListener : getServerListeners()) {
                        serverListener.onChannelConnected(channel);
                    }
                }
            });
            // Reader and writer share the one stream; neither has socket info until the hello
            // message arrives.
            final SocketChannelWriter writer = new SocketChannelWriter(channelStream);
            final SocketChannelReader reader = new SocketChannelReader(channelStream);
            reader.addChannelListener(new ChannelListener() {
                public void onMessageReceived(Message message) {
                    // The first OnHelloMessage carries the text that identifies the channel; no
                    // SocketChannel exists until it is parsed.
                    if (message instanceof OnHelloMessage) {
                        OnHelloMessage helloMessage = (OnHelloMessage) message;
                        SocketInfo info = SocketInfo.create(helloMessage.getMessage());
                        if (info != null) {
                            // The reader gets the info before the stream is accepted, so its READ
                            // log lines carry the channel identity from then on.
                            reader.setSocketInfo(info);
                            writer.setSocketInfo(info);
                            channelStream.accept(new SocketChannel(
                                    channelStream, info, reader, writer));
                        } else {
                            // When the hello text yields no SocketInfo, the connection is closed
                            // without ever being accepted as a channel.
                            channelStream.close();
                        }

                        // Removed after the first hello whatever the outcome, so later hello
                        // messages are not treated as handshakes.
                        reader.removeChannelListener(this);
                    }
                }
            });

            // Each connection gets its own reader and writer thread; the reader thread ends when
            // its stream ends or fails.
            Thread readThread = new Thread(reader, "Socket Reader");
            readThread.start();
            Thread writeThread = new Thread(writer, "Socket Writer");
            writeThread.start();
        }
    }

    public boolean isStarted() {
        return serverSocket != null && !serverSocket.isClosed();
    }

    /**
     * Stops the server and interrupts the listening process. It is safe to call this method when
     * the server is already stopped.
     */
    public void stop() {
        if (!isStarted()) {
            // Already stopped.
            return;
        }

        logger.info("Stopping Server...");
        try {
            // Closing the socket unblocks accept() in the start() loop, which then returns.
            serverSocket.close();
        } catch (IOException e) {
            throw new ServerException("Failed to close socket connection.", e);
        }

        for (ServerListener serverListener : getServerListeners()) {
            serverListener.onServerStopped();
        }
        logger.info("Stopping Server... [DONE]");
    }

}
