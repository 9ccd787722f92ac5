package com.teamdev.jxbrowser.chromium.events;

/**
 * Receives progress updates of a download.
 */
public interface DownloadListener {
    void onDownloadUpdated(DownloadEvent event);
}
