package com.teamdev.jxbrowser.chromium;

/**
 * Handles the downloads of a browser.
 */
public interface DownloadHandler {
    /**
     * Decides whether a download starts. To allow it, set its destination if the suggested one
     * doesn't fit and return {@code true}; {@code false} refuses it and nothing is written.
     */
    boolean allowDownload(DownloadItem download);
}
