package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * A frame has failed to load; the error code is a {@link NetError} value.
 */
public final class FailLoadingEvent extends FrameLoadEvent {
    private final boolean mainFrame;
    private final String validatedURL;
    private final int errorCode;
    private final String errorDescription;

    public FailLoadingEvent(Browser browser, long frameId, boolean mainFrame, String validatedURL,
                            int errorCode, String errorDescription) {
        super(browser, frameId);
        this.mainFrame = mainFrame;
        this.validatedURL = validatedURL;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    /** Whether the frame is the main frame. */
    public boolean isMainFrame() {
        return mainFrame;
    }

    /** The URL that failed to load. */
    public String getValidatedURL() {
        return validatedURL;
    }

    /** The engine's description of the error. */
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * This can throw IllegalArgumentException for a code missing from NetError, and the raw code
     * cannot be read any other way.
     */
    public NetError getErrorCode() {
        return NetError.valueOf(errorCode);
    }
}
