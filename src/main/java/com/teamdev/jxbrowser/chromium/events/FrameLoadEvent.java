package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * A page-load event of one frame. On its own it tells that the frame's document is loaded.
 */
public class FrameLoadEvent extends LoadEvent {
    private final long frameId;

    public FrameLoadEvent(Browser browser, long frameId) {
        super(browser);
        this.frameId = frameId;
    }

    /** The id of the frame this event is about. */
    public long getFrameId() {
        return frameId;
    }
}
