/*
 * Holds a download's id, URL, total size and destination path, plus an allowed flag. Unlike most
 * messages here it has setters. A receiver can therefore change destinationPath and allowed on the
 * decoded object and serialize it again as the reply, keeping the same uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells that a download is about to start. The reply is this message with {@code allowed} and
 * the destination chosen by the library.
 */
public class OnBeforeDownloadMessage extends DataMessage {
    @MessageField
    private int downloadId;
    @MessageField
    private String url;
    @MessageField
    private long totalBytes;
    @MessageField
    private String destinationPath;
    /**
     * Not set by the five-argument constructor, so a newly built message carries false until
     * setAllowed is called.
     */
    @MessageField
    private boolean allowed;

    public OnBeforeDownloadMessage(int uid) {
        super(uid);
    }

    public OnBeforeDownloadMessage(int uid, int downloadId, String url, long totalBytes,
                                   String destinationPath) {
        super(uid);
        this.downloadId = downloadId;
        this.url = url;
        this.totalBytes = totalBytes;
        this.destinationPath = destinationPath;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public String getURL() {
        return url;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    /**
     * Changes this object in place; the new path reaches the other side only when the message is
     * serialized again.
     */
    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public boolean isAllowed() {
        return allowed;
    }

    /**
     * A null destinationPath set earlier is still written as length -1, whatever the allowed
     * value.
     */
    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    @Override
    public String toString() {
        return "OnBeforeDownloadMessage{type=" + getType() + ", uid=" + getUID()
               + ", downloadId=" + downloadId + ", url='" + url + "', totalBytes=" + totalBytes
               + ", destinationPath='" + destinationPath + "', allowed=" + allowed + '}';
    }
}
