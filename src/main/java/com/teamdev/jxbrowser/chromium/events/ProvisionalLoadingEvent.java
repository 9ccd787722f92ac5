package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * A frame's provisional load has been committed.
 */
public final class ProvisionalLoadingEvent extends FrameLoadEvent {
    private final boolean mainFrame;
    private final String url;

    public ProvisionalLoadingEvent(Browser browser, long frameId, boolean mainFrame, String url) {
        super(browser, frameId);
        this.mainFrame = mainFrame;
        this.url = url;
    }

    /** Whether the frame is the main frame. */
    public boolean isMainFrame() {
        return mainFrame;
    }

    /** The URL of the committed load. */
    public String getURL() {
        return url;
    }
}
