package com.teamdev.jxbrowser.chromium;

/**
 * Thrown when the browser fails to do what was asked of it.
 */
public class BrowserException extends RuntimeException {
    public BrowserException(String message) {
        super(message);
    }

    /**
     * Keeps the cause so the underlying failure stays in the stack trace.
     */
    public BrowserException(String message, Throwable cause) {
        super(message, cause);
    }
}
