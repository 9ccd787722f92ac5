/*
 * Decouples callers from the socket. write serializes a message on the caller's thread and queues
 * the bytes; run, on its own thread, takes them off in order and writes and flushes each. A write
 * failure on an open stream closes it, which ends the loop and makes later write calls throw.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.IPCLogger;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;

import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Writes queued messages to the stream in the order they were written. The thread running it
 * ends soon after the stream closes.
 */
public class SocketChannelWriter implements Runnable {

    /**
     * The cast gives access to isMessageTypeEnabled, which filters what write logs.
     */
    private static final IPCLogger logger = (IPCLogger) LoggerProvider.getIPCLogger();

    private final ChannelStream stream;
    /**
     * Unbounded, so write never waits for the writer thread.
     */
    private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
    /**
     * Used only in log and exception text; it is null until setSocketInfo is called.
     */
    private volatile SocketInfo socketInfo;
    /**
     * Once set, it is never cleared. Volatile so that write calls on other threads see it and
     * start dropping messages.
     */
    private volatile boolean blocked;

    public SocketChannelWriter(ChannelStream stream) {
        this.stream = stream;
    }

    public void setSocketInfo(SocketInfo socketInfo) {
        this.socketInfo = socketInfo;
    }

    /**
     * Serializes the message and queues it for sending; after {@link #blockWriteMessages()} it is
     * dropped.
     *
     * @throws IllegalStateException if the stream is closed
     */
    public void write(Message message) {
        // The closed check comes before the blocked check, so writing to a closed stream throws
        // even after blocking.
        if (stream.isClosed()) {
            throw new IllegalStateException("Channel stream is closed: " + socketInfo);
        }
        if (blocked) {
            return;
        }
        // Serialization runs on the caller's thread before queueing, so the writer thread only
        // moves bytes.
        byte[] bytes = message.toBytes();
        if (logger.isMessageTypeEnabled(message.getType())) {
            logger.info("WRITE: " + message + ", " + socketInfo);
        }
        queue.add(bytes);
    }

    public void blockWriteMessages() {
        blocked = true;
    }

    public void run() {
        while (!stream.isClosed()) {
            byte[] bytes;
            try {
                // The 200 ms timeout lets the loop recheck the closed state at least that often
                // while idle. An interrupt ends the loop.
                bytes = queue.poll(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (bytes == null) {
                continue;
            }
            try {
                OutputStream out = stream.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (Exception e) {
                // If the stream was already closed, the failure is expected: nothing is logged and
                // close is not called again. Bytes still in the queue are never sent.
                if (!stream.isClosed()) {
                    logger.log(Level.SEVERE, "Failed to write to socket, closing it: " + socketInfo, e);
                    stream.close();
                }
                break;
            }
        }
    }
}
