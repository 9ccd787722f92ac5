package com.teamdev.jxbrowser.chromium.events;

/**
 * Receives title changes of a browser's page.
 */
public interface TitleListener {
    void onTitleChange(TitleEvent event);
}
