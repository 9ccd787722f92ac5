/*
 * Carries the id, main-frame flag and loaded URL of a frame whose load has finished. All of these
 * are fixed at construction, and the browser is the event source through FrameLoadEvent.
 */
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * A frame has finished loading.
 */
public final class FinishLoadingEvent extends FrameLoadEvent {
    private final boolean mainFrame;
    private final String validatedURL;

    public FinishLoadingEvent(Browser browser, long frameId, boolean mainFrame, String validatedURL) {
        super(browser, frameId);
        this.mainFrame = mainFrame;
        this.validatedURL = validatedURL;
    }

    /** The URL the frame has loaded. */
    public String getValidatedURL() {
        return validatedURL;
    }

    /**
     * True when the finished frame is the browser's main frame.
     */
    public boolean isMainFrame() {
        return mainFrame;
    }
}
