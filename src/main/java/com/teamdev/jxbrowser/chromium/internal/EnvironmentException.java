package com.teamdev.jxbrowser.chromium.internal;

/**
 * Thrown when the operating system or the Java version is not supported.
 */
public class EnvironmentException extends RuntimeException {
    /**
     * Unchecked, so it passes through callers that do not declare it.
     */
    public EnvironmentException(String message) {
        super(message);
    }
}
