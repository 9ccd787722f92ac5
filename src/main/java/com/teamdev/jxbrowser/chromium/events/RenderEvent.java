package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.TerminationStatus;

import java.util.EventObject;

/**
 * A render view was created or has gone; the source is the browser.
 */
public final class RenderEvent extends EventObject {
    private final int errorCode;
    private final TerminationStatus terminationStatus;

    public RenderEvent(Browser browser) {
        // This is the creation event: there is no error, so the code is 0 and the status null.
        this(browser, 0, null);
    }

    public RenderEvent(Browser browser, int errorCode, TerminationStatus terminationStatus) {
        super(browser);
        this.errorCode = errorCode;
        this.terminationStatus = terminationStatus;
    }

    /** The engine's error code when the render view has gone, else 0. */
    public int getErrorCode() {
        return errorCode;
    }

    public TerminationStatus getTerminationStatus() {
        return terminationStatus;
    }
}
