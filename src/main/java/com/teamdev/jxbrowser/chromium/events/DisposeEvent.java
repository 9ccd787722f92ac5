package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.EventObject;

/**
 * A browser has been disposed; it is the source.
 */
public final class DisposeEvent extends EventObject {
    public DisposeEvent(Browser browser) {
        super(browser);
    }
}
