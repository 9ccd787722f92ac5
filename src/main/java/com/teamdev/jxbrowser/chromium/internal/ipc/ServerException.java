package com.teamdev.jxbrowser.chromium.internal.ipc;

/**
 * A failure of the IPC server or of a socket it accepted.
 */
public class ServerException extends IPCException {

    /**
     * Keeps the underlying failure as the cause.
     */
    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
