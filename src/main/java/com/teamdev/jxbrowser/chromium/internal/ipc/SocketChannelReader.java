/*
 * Runs on its own thread and turns the raw bytes of one stream into messages for its listeners.
 * Each read of up to 1024 bytes is appended to a buffer, and MessagesBufferIterator parses as many
 * complete messages from that buffer as it can. Each message is dispatched in order to a snapshot
 * of the listeners, and any unparsed tail is kept for the next read. The loop ends at end of
 * stream, on a SocketException or on another IOException. Listeners are then cleared and the
 * stream is closed. socketInfo, set once the hello message arrives, is used only in log lines.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.IPCLogger;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessagesBufferIterator;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

/**
 * Reads data from the stream and parses the data into messages before sending it into a
 * <b>Message Receiver</b>.
 */
public class SocketChannelReader implements Runnable {

    private static final IPCLogger logger =
            (IPCLogger) LoggerProvider.getIPCLogger();

    /**
     * Null until the hello handshake sets it, so READ log lines before then print null.
     */
    private SocketInfo socketInfo;
    private final ChannelStream stream;
    private final List<ChannelListener> channelListeners;

    public SocketChannelReader(ChannelStream stream) {
        this.stream = stream;
        // post() adds and removes listeners on its callers' threads while this reader copies them.
        this.channelListeners = new CopyOnWriteArrayList<ChannelListener>();
    }

    public void setSocketInfo(SocketInfo socketInfo) {
        this.socketInfo = socketInfo;
    }

    public void addChannelListener(ChannelListener listener) {
        if (!channelListeners.contains(listener)) {
            channelListeners.add(listener);
        }
    }

    public void removeChannelListener(ChannelListener listener) {
        channelListeners.remove(listener);
    }

    public List<ChannelListener> getChannelListeners() {
        return new ArrayList<ChannelListener>(channelListeners);
    }

    public void run() {
        int read;
        InputStream inputStream = stream.getInputStream();
        DataInputStream dis = new DataInputStream(inputStream);
        byte[] bytes = new byte[1024];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        while (true) {
            try {
                // Blocks until bytes arrive; returns -1 only at end of stream.
                read = dis.read(bytes);
                if (read != -1) {
                    buffer.write(bytes, 0, read);
                    // The whole accumulated buffer is parsed again on each read. For example, a
                    // read that completes one message and brings 10 bytes of the next dispatches
                    // the first message and keeps those 10 bytes.
                    MessagesBufferIterator messagesIterator =
                            new MessagesBufferIterator(buffer.toByteArray());

                    while (messagesIterator.hasNext()) {
                        Message message = messagesIterator.next();
                        if (logger.isMessageTypeEnabled(message.getType())) {
                            logger.info("READ:  " + message.toString() + ", " + socketInfo);
                        }

                        // Iterates a snapshot, so a listener that removes itself during dispatch,
                        // as the hello listener does, does not disturb the loop.
                        for (ChannelListener listener : getChannelListeners()) {
                            try {
                                // A listener that throws is logged, and the remaining listeners
                                // still receive the same message.
                                listener.onMessageReceived(message);
                            } catch (Exception e) {
                                logger.log(Level.SEVERE, "Failed to process message.", e);
                            }
                        }
                    }

                    // Only the bytes that do not yet form a complete message stay in the buffer
                    // for the next read.
                    byte[] leftBytes = messagesIterator.getLeftBytes();
                    buffer.reset();
                    buffer.write(leftBytes, 0, leftBytes.length);
                }
                else {
                    break;
                }
            } catch (SocketException e) {
                logger.info("Stopping channel reader because '" + e.getMessage() + '\'');
                break;
            } catch (IOException e) {
                // A failed read ends the reader like a closed stream does; it is logged unless the
                // stream was closed.
                if (!stream.isClosed()) {
                    logger.log(Level.SEVERE, "Failed to read bytes from socket stream.", e);
                }
                break;
            } catch (Exception e) {
                // Any other exception is logged, and the loop goes on reading the stream.
                logger.log(Level.SEVERE, "Unexpected error in channel reader.", e);
            }

        }
        // After the loop ends, this reader dispatches no more messages, and the stream is closed
        // on every exit path.
        channelListeners.clear();
        stream.close();
    }
}
