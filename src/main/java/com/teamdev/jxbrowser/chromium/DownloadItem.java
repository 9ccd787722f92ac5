package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.DownloadListener;

import java.io.File;

/**
 * A download: what it fetches, where it is written and how far it has got.
 */
public interface DownloadItem {
    String getURL();

    /**
     * Returns the file the download is written to, at first the engine's suggestion.
     */
    File getDestinationFile();

    /**
     * Set it in allowDownload, before anything is written.
     */
    void setDestinationFile(File file);

    /**
     * Bytes received so far; compare them with getTotalBytes() only when that is not -1.
     */
    long getReceivedBytes();

    /**
     * Returns the size of the download, or -1 if it isn't known.
     */
    long getTotalBytes();

    boolean isCompleted();

    /**
     * Tells whether the download stopped before completion, e.g. because writing failed.
     */
    boolean isCanceled();

    void addDownloadListener(DownloadListener listener);

    void removeDownloadListener(DownloadListener listener);
}
