package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.EventObject;

/**
 * The status text has changed; the source is the browser.
 */
public final class StatusEvent extends EventObject {
    private final String text;

    public StatusEvent(Browser browser, String text) {
        super(browser);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
