/*
 * Holds one download's URL, destination, byte counts and end flags, plus its listeners. The state
 * fields are volatile, so reads from any thread see the latest write. The listener list is guarded
 * by the instance lock, and getDownloadListeners returns a copy, so callers can iterate it without
 * holding that lock.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.DownloadItem;
import com.teamdev.jxbrowser.chromium.events.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A download as the engine reports it; {@link DownloadHandlerDelegate} updates it.
 */
public class DownloadItemImpl implements DownloadItem {
    private final String url;
    /**
     * Guarded by this object's lock; addDownloadListener skips a listener that is already present.
     */
    private final List<DownloadListener> listeners = new ArrayList<DownloadListener>();
    /**
     * Not final: the download handler may replace it through setDestinationFile before the
     * delegate sends its path to the engine.
     */
    private volatile File destinationFile;
    private volatile long receivedBytes;
    private volatile long totalBytes;
    private volatile boolean completed;
    private volatile boolean canceled;

    public DownloadItemImpl(String url, File destinationFile, long totalBytes) {
        this.url = url;
        this.destinationFile = destinationFile;
        this.totalBytes = totalBytes;
    }

    public String getURL() {
        return url;
    }

    public File getDestinationFile() {
        return destinationFile;
    }

    public void setDestinationFile(File file) {
        destinationFile = file;
    }

    public long getReceivedBytes() {
        return receivedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public synchronized void addDownloadListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeDownloadListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public synchronized List<DownloadListener> getDownloadListeners() {
        return new ArrayList<DownloadListener>(listeners);
    }

    /**
     * Package-private; the four fields are written one at a time, not as a single atomic step.
     */
    void update(long receivedBytes, long totalBytes, boolean completed, boolean canceled) {
        this.receivedBytes = receivedBytes;
        this.totalBytes = totalBytes;
        this.completed = completed;
        this.canceled = canceled;
    }
}
