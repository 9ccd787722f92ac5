package com.teamdev.jxbrowser.chromium;

/**
 * Handles the downloads of a browser.
 */
public interface DownloadHandler {
}
