package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.EventObject;

/**
 * A page-load event; its source is the browser. On its own it tells that the main frame's document
 * is available.
 */
public class LoadEvent extends EventObject {
    public LoadEvent(Browser browser) {
        super(browser);
    }
}
