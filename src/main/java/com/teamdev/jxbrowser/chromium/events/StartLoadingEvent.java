package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * A frame has started loading.
 */
public final class StartLoadingEvent extends FrameLoadEvent {
    private final long parentFrameId;
    private final boolean mainFrame;
    private final String validatedURL;
    private final boolean errorPage;

    public StartLoadingEvent(Browser browser, long frameId, long parentFrameId, boolean mainFrame,
                             String validatedURL, boolean errorPage) {
        super(browser, frameId);
        this.parentFrameId = parentFrameId;
        this.mainFrame = mainFrame;
        this.validatedURL = validatedURL;
        this.errorPage = errorPage;
    }

    /** The id of the frame's parent frame. */
    public long getParentFrameId() {
        return parentFrameId;
    }

    /** Whether the frame is the main frame. */
    public boolean isMainFrame() {
        return mainFrame;
    }

    /** The URL the frame starts to load. */
    public String getValidatedURL() {
        return validatedURL;
    }

    /** Whether the frame loads an error page. */
    public boolean isErrorPage() {
        return errorPage;
    }
}
