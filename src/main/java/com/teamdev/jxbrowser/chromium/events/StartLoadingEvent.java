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
}
