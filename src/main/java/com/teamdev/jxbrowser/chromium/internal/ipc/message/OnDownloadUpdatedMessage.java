/*
 * Carries one progress report for a download as @MessageField data: its id, the bytes received and
 * the total, and two flags for completion and cancellation. The full constructor sets all five.
 * Nothing here checks that receivedBytes stays within totalBytes or that the two flags exclude
 * each other.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells that a download has progressed, completed or stopped.
 */
public class OnDownloadUpdatedMessage extends DataMessage {
    @MessageField
    private int downloadId;
    /**
     * Byte counts are longs, so sizes past the 2 GiB limit of an int still fit.
     */
    @MessageField
    private long receivedBytes;
    @MessageField
    private long totalBytes;
    @MessageField
    private boolean completed;
    @MessageField
    private boolean canceled;

    public OnDownloadUpdatedMessage(int uid) {
        super(uid);
    }

    public OnDownloadUpdatedMessage(int uid, int downloadId, long receivedBytes, long totalBytes,
                                    boolean completed, boolean canceled) {
        super(uid);
        this.downloadId = downloadId;
        this.receivedBytes = receivedBytes;
        this.totalBytes = totalBytes;
        this.completed = completed;
        this.canceled = canceled;
    }

    public int getDownloadId() {
        return downloadId;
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

    @Override
    public String toString() {
        // Uses the same brace format as the other messages, built on fewer lines, e.g.
        // ...downloadId=3, receivedBytes=512, totalBytes=1024, completed=false, canceled=false}.
        return "OnDownloadUpdatedMessage{type=" + getType() + ", uid=" + getUID()
               + ", downloadId=" + downloadId + ", receivedBytes=" + receivedBytes
               + ", totalBytes=" + totalBytes + ", completed=" + completed
               + ", canceled=" + canceled + '}';
    }
}
