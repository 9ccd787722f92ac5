package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChromiumProcessListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ServerAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ServerListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ShutdownMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * IPC is responsible for API communication with a remote process.
 * <p/>
 * It provides the following key capabilities:
 * <ul>
 * <li>starts a server so that the remote process could connect to us;</li>
 * <li>starts and manages a new remote process;</li>
 * <li>provides a default main channel which is used for the internal communication between
 * processes;</li>
 * <li>listens for connections of the IPC channels;</li>
 * <li>allows to check/get the state of the IPC, to get the list of available channels, to start and
 * stop the process.</li>
 * </ul>
 */
public class IPC implements Sender {

    private static final Logger logger = LoggerProvider.getIPCLogger();

    private Channel mainChannel;
    final Server server;

    private final List<Channel> channels;
    private final List<IPCListener> ipcListeners;

    private final ChromiumProcess chromiumProcess;

    private final ServerListener serverListener;

    public static IPC create() {
        Server server = new Server();
        return new IPC(server, new ChromiumProcess(BrowserPreferences.getChromiumDir()));
    }

    public IPC(Server server, ChromiumProcess chromiumProcess) {
        this.server = server;
        this.chromiumProcess = chromiumProcess;
        this.serverListener = new ChannelTracker();
        // Channels connect and disconnect on their own reader threads at the same time.
        this.channels = new CopyOnWriteArrayList<Channel>();
        this.ipcListeners = new CopyOnWriteArrayList<IPCListener>();
    }

    public Channel getMainChannel() {
        return mainChannel;
    }

    public boolean isStarted() {
        return server.isStarted();
    }

    /**
     * Starts an underlying TCP/IP server, initializes the main channel and creates a new Chromium
     * process.
     * <p/>
     * Waits until the main channel is established between the client and the server.
     */
    @SuppressWarnings("unchecked")
    public void start() {
        logger.info("Starting IPC...");
        // A running server with a dead Chromium process only relaunches the process and reattaches
        // a main channel; the server and the channel tracker stay as they are.
        if (server.isStarted()) {
            logger.info("IPC is already started.");
            if (!chromiumProcess.isStarted()) {
                logger.info("Chromium process is dead. Restarting IPC...");
                mainChannel = startMainChannel(false);
            }
            return;
        }

        mainChannel = startMainChannel(true);
        // The tracker is added after the main channel is up, so the main channel itself is never
        // put into the channels list by this start.
        server.addServerListener(serverListener);
        logger.info("IPC is started.");
    }

    private Channel startMainChannel(boolean startServer) {
        // Raw type because the anonymous listener only stores a Channel; the cast happens once on
        // return.
        final AtomicReference channelRef = new AtomicReference();
        final AtomicReference<IPCException> errorRef = new AtomicReference<IPCException>();

        // Counted down by whichever comes first: the main channel connecting, the server failing
        // to start, or the Chromium process thread finishing.
        final CountDownLatch latch = new CountDownLatch(1);
        ServerAdapter channelListener = new ServerAdapter() {
            @Override
            public void onChannelConnected(Channel channel) {
                if (channel.getType() == ChannelType.Main) {
                    channelRef.set(channel);
                    latch.countDown();
                }
            }
        };

        // Registered before the server or process starts so a fast main-channel connection cannot
        // be missed.
        server.addServerListener(channelListener);

        if (startServer) {
            // The search for a free port starts at 1100.
            final int port = SocketUtil.getNextAvailablePort(1100);
            logger.info("Starting IPC Server...");
            final CountDownLatch serverLatch = new CountDownLatch(1);

            // Server.start blocks in its accept loop, so it runs on its own daemon thread and
            // signals readiness through serverLatch.
            Thread serverThread = new Thread(new Runnable() {
                public void run() {
                    // Releases the server latch once the server socket is listening.
                    ServerAdapter serverStartListener = new ServerAdapter() {
                        @Override
                        public void onServerStarted() {
                            serverLatch.countDown();
                            server.removeServerListener(this);
                        }
                    };

                    server.addServerListener(serverStartListener);

                    try {
                        server.start(port);
                    } catch (Exception e) {
                        errorRef.set(new IPCException("Failed to start IPC server.", e));

                        // Releases both latches so start() reports this error rather than waiting
                        // for a timeout.
                        latch.countDown();
                        serverLatch.countDown();
                    }
                }
            });

            serverThread.setName("IPC Server Thread");
            serverThread.setDaemon(true);
            serverThread.start();

            // The process is launched only after the socket listens (or after a failure), with a
            // 15 second cap on that wait.
            LatchUtil.await(serverLatch, new RuntimeException(new TimeoutException()), 15);
            startChromiumProcess(latch, errorRef, port);
        } else {
            // Restart path: the server is already listening, so the new process connects to the
            // existing port.
            startChromiumProcess(latch, errorRef, server.getPort());
        }

        try {
            LatchUtil.await(latch,
                    new IPCException("Failed to initialize IPC. " 
                                   + "Remote process doesn't respond."));
        } finally {
            server.removeServerListener(channelListener);
        }

        // A failure recorded by either thread wins even if a main channel also arrived.
        if (errorRef.get() != null) {
            throw errorRef.get();
        }
        // The process may also exit normally before its main channel connects.
        if (channelRef.get() == null) {
            throw new IPCException("IPC process exited before its main channel connected.");
        }

        return (Channel) channelRef.get();
    }

    private void startChromiumProcess(final CountDownLatch latch,
                                      final AtomicReference<IPCException> errorRef,
                                      final int port) {
        logger.info("Starting IPC Process...");
        Thread processThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Blocks until the process exits, so the latch is released either by the main
                    // channel connecting first or by the process ending.
                    int exitCode = chromiumProcess.start(port);
                    // A normal exit here leaves errorRef empty; if no main channel connected,
                    // startMainChannel then throws.
                    if (ExitCode.isNotOK(exitCode)) {
                        errorRef.set(new IPCException("IPC process exited. Exit code: " 
                                                      + exitCode));
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Failed to start IPC process.", e);
                    errorRef.set(new IPCException("Failed to start IPC process.", e));
                }
                // Always reached after a normal return or an exception, so start() is never left
                // waiting on a dead process.
                latch.countDown();
            }
        });

        processThread.setName("IPC Process Thread");
        processThread.setDaemon(true);
        processThread.start();
    }

    /**
     * Stops the main channel and the server without waiting for the other channels, then waits
     * until the Chromium process exits.
     */
    public void shutdown() {
        logger.info("Shutdown IPC...");
        if (server.isStarted()) {
            stopMainChannel();
            server.removeServerListener(serverListener);
            server.stop();
            waitChromiumExit();
        }
    }

    /**
     * Stops the main channel and the server, waits until all channels are disconnected and then
     * waits until the Chromium process exits.
     */
    public void stop() {
        logger.info("Stopping IPC...");

        if (!server.isStarted()) {
            logger.info("IPC is already stopped.");
            return;
        }

        stopMainChannel();

        server.stop();

        // Polls every 500 ms with no upper bound; it relies on the tracker removing each channel
        // when its stream closes, so the tracker must still be registered here.
        while (!channels.isEmpty()) {
            logger.info("Waiting for channels disconnection...");
            for (Channel channel : getChannels()) {
                logger.info("\tWaiting for channel: " + channel);
            }
            try {
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (InterruptedException e) {
                // An interrupted stop waits no longer.
                Thread.currentThread().interrupt();
                break;
            }
        }

        server.removeServerListener(serverListener);

        waitChromiumExit();
        logger.info("IPC is stopped.");
    }

    private void stopMainChannel() {
        // Skipping a closed channel avoids sending a shutdown message nobody could answer and
        // waiting out the full timeout.
        if (mainChannel.isClosed()) {
            return;
        }

        logger.info("Stopping main channel...");
        final CountDownLatch latch = new CountDownLatch(1);
        ServerAdapter channelListener = new ServerAdapter() {
            @Override
            public void onChannelDisconnected(Channel channel) {
                // Matches both id and type, since channels of other types may share the same id.
                boolean isSameId =
                        channel.getChannelId() == mainChannel.getChannelId();
                boolean isMainChannel =
                        channel.getType() == ChannelType.Main;

                if (isSameId && isMainChannel) {
                    logger.info("Main channel is stopped.");
                    latch.countDown();
                }
            }
        };
        // Listener is added before sending so a quick disconnect is not missed.
        server.addServerListener(channelListener);
        send(new ShutdownMessage(MessageUIDGenerator.generate()));

        try {
            LatchUtil.await(latch,
                    new IPCException("Failed to execute shutdown post message."));
        } finally {
            server.removeServerListener(channelListener);
        }
    }

    private void waitChromiumExit() {
        logger.info("Waiting process exit...");

        final CountDownLatch latch = new CountDownLatch(1);
        ChromiumProcessListener exitListener = new ChromiumProcessListener() {
            public void onExit(long exitCode) {
                logger.info("Chromium process exited with code: " + exitCode);
                latch.countDown();
            }
        };
        chromiumProcess.addChromiumProcessListener(exitListener);

        try {
            // Waits only if the process is still running; onExit already having fired would
            // otherwise wait until the timeout.
            if (chromiumProcess.isStarted()) {
                LatchUtil.await(latch,
                        new IPCException("Chromium process hasn't been exited " 
                                          + "because of timeout."));
            }
        } finally {
            chromiumProcess.removeChromiumProcessListener(exitListener);
        }
    }

    public void addIPCListener(IPCListener listener) {
        if (!ipcListeners.contains(listener)) {
            ipcListeners.add(listener);
        }
    }

    public void removeIPCListener(IPCListener listener) {
        ipcListeners.remove(listener);
    }

    public List<IPCListener> getIPCListeners() {
        return new ArrayList<IPCListener>(ipcListeners);
    }

    public Channel getChannel(long channelId, ChannelType type) {
        for (Channel channel : getChannels()) {
            boolean isSameId = channel.getChannelId() == channelId;
            boolean isSameType = channel.getType() == type;
            if (isSameId && isSameType) {
                return channel;
            }
        }
        return null;
    }

    public boolean hasChannel(long channelId, ChannelType channelType) {
        for (Channel channel : getChannels()) {
            boolean isSameId = channel.getChannelId() == channelId;
            boolean isSameType = channel.getType() == channelType;
            if (isSameId && isSameType) {
                return true;
            }
        }
        return false;
    }

    public void waitChannel(final long channelId, final ChannelType type) {
        final CountDownLatch latch = new CountDownLatch(1);
        IPCAdapter listener = new IPCAdapter() {
            @Override
            public void onChannelAdded(Channel channel) {
                boolean isSameId = channel.getChannelId() == channelId;
                boolean isSameType = channel.getType() == type;
                if (isSameId && isSameType) {
                    latch.countDown();
                }
            }
        };
        // Listener goes in before the hasChannel check so a channel added between the two is still
        // caught.
        addIPCListener(listener);
        if (hasChannel(channelId, type)) {
            removeIPCListener(listener);
            return;
        }

        try {
            LatchUtil.await(latch,
                    new IPCException("Failed to get Browser channel " + channelId));
        } finally {
            removeIPCListener(listener);
        }
    }

    public List<Channel> getChannels() {
        return new ArrayList<Channel>(channels);
    }

    /**
     * Sends a message to a remote process without receiving any response.
     *
     * @param message Sending message
     */
    public void send(Message message) {
        // Messages always go over the main channel.
        if (!isStarted()) {
            throw new IllegalStateException("IPC isn't started.");
        }
        mainChannel.send(message);
    }

    /**
     * Sends a message to a remote process while waiting for a response. A response is also a
     * message that must have the same message type and UID as the request message.
     * <p/>
     * The <code>message</code> must contain all information passed to a remote process.
     * <p/>
     * The returned response also must contain all information sent back from a remote process and
     * it must have the same message type as the sent request message.
     *
     * @param message The message to sent to a remote process.
     */
    public <T extends Message> T post(T message) {
        if (!isStarted()) {
            throw new IllegalStateException("IPC isn't started.");
        }
        return mainChannel.post(message);
    }



    private final class ChannelTracker extends ServerAdapter {

        private IPC ipc;

        private ChannelTracker() {
            ipc = IPC.this;
        }

        @Override
        public void onChannelConnected(Channel channel) {
            // Duplicate connect events for the same id and type are ignored, so listeners see each
            // channel once.
            if (ipc.hasChannel(channel.getChannelId(), channel.getType())) {
                return;
            }

            ipc.channels.add(channel);
            logger.info("Channel is connected: " + channel);

            for (IPCListener ipcListener : ipc.getIPCListeners()) {
                ipcListener.onChannelAdded(channel);
            }
        }

        @Override
        public void onChannelDisconnected(Channel channel) {
            // Only channels that were tracked raise onChannelRemoved.
            if (ipc.channels.remove(channel)) {
                logger.info("Channel is disconnected: " + channel);
                for (IPCListener ipcListener : ipc.getIPCListeners()) {
                    ipcListener.onChannelRemoved(channel);
                }
            }
        }
    }
}
