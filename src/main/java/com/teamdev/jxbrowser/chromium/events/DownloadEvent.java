package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.DownloadItem;

import java.util.EventObject;

/**
 * A download has made progress; the source is the download.
 */
public final class DownloadEvent extends EventObject {
    public DownloadEvent(DownloadItem download) {
        super(download);
    }

    /**
     * This cast always succeeds, because the only constructor sets a DownloadItem as the source.
     */
    public DownloadItem getDownloadItem() {
        return (DownloadItem) getSource();
    }
}
