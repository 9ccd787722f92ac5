/*
 * Turns a BrowserPreferences into a default encoding string plus a 14-bit int, and back again. The
 * constructor gathers the 14 booleans into an array and sets bit i for each true entry.
 * getPreferences builds a new BrowserPreferences and sets each boolean from the bit with the same
 * index via isSet. The array order in the constructor and the indexes in getPreferences must stay
 * in step, or preferences come back swapped.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;

/**
 * Asks for the browser's preferences. They travel as the default encoding plus one bit per
 * boolean preference in {@code flags}, in the order of {@link #getPreferences()}.
 */
public class GetWebPreferencesMessage extends DataMessage {
    @MessageField
    private String defaultEncoding;
    /**
     * Uses bits 0 to 13, well inside an int's 32; bit 0 is JavaScript enabled and bit 13 is
     * running insecure content.
     */
    @MessageField
    private int flags;

    public GetWebPreferencesMessage(int uid) {
        super(uid);
    }

    /**
     * preferences must be non-null, or the first getter call throws NullPointerException.
     */
    public GetWebPreferencesMessage(int uid, BrowserPreferences preferences) {
        super(uid);
        this.defaultEncoding = preferences.getDefaultEncoding();
        // Array position fixes each bit number; a new preference must be appended here and read at
        // the same index in getPreferences.
        boolean[] values = {preferences.isJavaScriptEnabled(),
                preferences.isJavaScriptCanOpenWindowsAutomatically(),
                preferences.isJavaScriptCanAccessClipboard(),
                preferences.isLoadsImagesAutomatically(),
                preferences.isImagesEnabled(),
                preferences.isPluginsEnabled(),
                preferences.isJavaEnabled(),
                preferences.isAllowScriptsToCloseWindows(),
                preferences.isLocalStorageEnabled(),
                preferences.isDatabasesEnabled(),
                preferences.isWebAudioEnabled(),
                preferences.isApplicationCacheEnabled(),
                preferences.isAllowDisplayingInsecureContent(),
                preferences.isAllowRunningInsecureContent()};
        // flags starts at 0, so only true entries add bits; JavaScript enabled and images enabled
        // alone give 1 | 16 = 17.
        for (int i = 0; i < values.length; i++) {
            if (values[i]) {
                flags |= 1 << i;
            }
        }
    }

    /**
     * Returns a new object on each call, so changing it does not alter the message; a uid-only
     * message yields every boolean false.
     */
    public BrowserPreferences getPreferences() {
        BrowserPreferences preferences = new BrowserPreferences();
        preferences.setDefaultEncoding(defaultEncoding);
        preferences.setJavaScriptEnabled(isSet(0));
        preferences.setJavaScriptCanOpenWindowsAutomatically(isSet(1));
        preferences.setJavaScriptCanAccessClipboard(isSet(2));
        preferences.setLoadsImagesAutomatically(isSet(3));
        preferences.setImagesEnabled(isSet(4));
        preferences.setPluginsEnabled(isSet(5));
        preferences.setJavaEnabled(isSet(6));
        preferences.setAllowScriptsToCloseWindows(isSet(7));
        preferences.setLocalStorageEnabled(isSet(8));
        preferences.setDatabasesEnabled(isSet(9));
        preferences.setWebAudioEnabled(isSet(10));
        preferences.setApplicationCacheEnabled(isSet(11));
        preferences.setAllowDisplayingInsecureContent(isSet(12));
        preferences.setAllowRunningInsecureContent(isSet(13));
        return preferences;
    }

    /**
     * Masks a single bit: with flags 17, bit 4 gives 16 and so true, while bit 1 gives 0 and so
     * false.
     */
    private boolean isSet(int bit) {
        return (flags & (1 << bit)) != 0;
    }

    @Override
    public String toString() {
        // Prints flags in binary without leading zeros, read from bit 0 at the right: 17 shows as
        // 10001.
        return getClass().getSimpleName() + "{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", defaultEncoding='" + defaultEncoding + '\'' +
               ", flags=" + Integer.toBinaryString(flags) +
               '}';
    }
}
