package com.teamdev.jxbrowser.chromium.internal.ipc;

/**
 * A failure of the IPC layer.
 */
public class IPCException extends RuntimeException {

    /**
     * Unchecked, so IPC failures pass through callers without declarations.
     */
    public IPCException(String message) {
        super(message);
    }

    public IPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
