package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.DownloadHandler;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.events.DownloadEvent;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeDownloadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnDownloadUpdatedMessage;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the browser's {@link DownloadHandler}, answers the engine's OnBeforeDownload request with
 * its decision and hands the progress of allowed downloads on to their listeners.
 */
public class DownloadHandlerDelegate {
    private static final Logger logger = LoggerProvider.getBrowserLogger();

    private DownloadHandler downloadHandler;
    /** Allowed downloads by id, until they complete or stop. */
    private final Map<Integer, DownloadItemImpl> downloads =
            new ConcurrentHashMap<Integer, DownloadItemImpl>();

    public DownloadHandler getDownloadHandler() {
        return downloadHandler;
    }

    public void setDownloadHandler(DownloadHandler downloadHandler) {
        this.downloadHandler = downloadHandler;
    }

    /**
     * Runs on the channel's reader thread; the returned message is sent as the reply. Without a
     * handler, with no destination or when the handler throws, the download is refused.
     */
    public Message handle(WebView webView, OnBeforeDownloadMessage message) {
        // The item is built before the handler is asked, so the handler can change its destination
        // through setDestinationFile.
        DownloadItemImpl item = new DownloadItemImpl(message.getURL(),
                new File(message.getDestinationPath()), message.getTotalBytes());
        boolean allowed = false;
        try {
            // A null handler is never called. A handler that sets the destination to null refuses
            // the download even if it returns true.
            allowed = downloadHandler != null && downloadHandler.allowDownload(item)
                    && item.getDestinationFile() != null;
        } catch (Exception e) {
            logger.log(Level.SEVERE,
                    "The DownloadHandler.allowDownload() method has thrown exception: ", e);
        }
        if (allowed) {
            // Only allowed downloads are registered, so updates for refused ones find no item and
            // are dropped.
            downloads.put(message.getDownloadId(), item);
            // The destination the handler chose is written back as an absolute path, so the engine
            // saves the file there.
            message.setDestinationPath(item.getDestinationFile().getAbsolutePath());
        }
        message.setAllowed(allowed);
        // The request message, now carrying the decision, is sent back as the reply.
        return message;
    }

    public void handle(ChromiumEventQueue eventQueue, final OnDownloadUpdatedMessage message) {
        // The final update (completed or canceled) removes the item so the map does not keep it.
        // That last update still reaches the listeners.
        boolean done = message.isCompleted() || message.isCanceled();
        final DownloadItemImpl item = done ? downloads.remove(message.getDownloadId())
                                : downloads.get(message.getDownloadId());
        // An unknown id, meaning a download that was refused or has already finished, is ignored.
        if (item != null) {
            // Updated in the queue, so each listener call sees the state of its own update.
            eventQueue.invokeLater(new Runnable() {
                public void run() {
                    item.update(message.getReceivedBytes(), message.getTotalBytes(),
                            message.isCompleted(), message.isCanceled());
                }
            });
            // The listeners are copied now, so a listener added after this message misses this
            // update.
            eventQueue.onDownloadUpdatedMessage(item.getDownloadListeners(),
                    new DownloadEvent(item));
        }
    }
}
