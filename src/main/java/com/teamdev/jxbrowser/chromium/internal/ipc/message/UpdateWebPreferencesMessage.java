package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;

/**
 * Sets the browser's preferences; carries them as {@link GetWebPreferencesMessage} does.
 */
public class UpdateWebPreferencesMessage extends GetWebPreferencesMessage {

    /**
     * Adds no fields; only the message class differs from GetWebPreferencesMessage.
     */
    public UpdateWebPreferencesMessage(int uid) {
        super(uid);
    }

    /**
     * Preferences travel in the parent's fields, so both messages carry them the same way.
     */
    public UpdateWebPreferencesMessage(int uid, BrowserPreferences preferences) {
        super(uid, preferences);
    }
}
