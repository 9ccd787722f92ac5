package com.teamdev.jxbrowser.chromium.events;

/**
 * A download has made progress.
 */
public final class DownloadEvent {
}
