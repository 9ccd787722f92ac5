package com.teamdev.jxbrowser.chromium.internal;

/**
 * Thrown when the Chromium files cannot be extracted.
 */
public class ChromiumExtractorException extends RuntimeException {
    public ChromiumExtractorException(String message, Throwable cause) {
        super(message, cause);
    }
}
