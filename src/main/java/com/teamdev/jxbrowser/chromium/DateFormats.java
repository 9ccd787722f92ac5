package com.teamdev.jxbrowser.chromium;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats shared by the library. {@link #FORMAT} writes no colon, so it fits the
 * colon-separated records of the cookie storages.
 */
final class DateFormats {

    /**
     * Always 15 characters, written in the default time zone: eight date digits, the letter T,
     * then six time digits.
     */
    static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
}
