package com.teamdev.jxbrowser.chromium.internal.ipc;

/**
 * A failure of a channel.
 */
public class ChannelException extends IPCException {

    /**
     * Keeps the I/O failure as cause; unchecked, so callers need not catch IOException.
     */
    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}
