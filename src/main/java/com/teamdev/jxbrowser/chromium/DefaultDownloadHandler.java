package com.teamdev.jxbrowser.chromium;

/**
 * The default {@link DownloadHandler}.
 */
public class DefaultDownloadHandler implements DownloadHandler {
}
