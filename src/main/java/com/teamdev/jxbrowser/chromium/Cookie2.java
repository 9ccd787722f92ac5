package com.teamdev.jxbrowser.chromium;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Describes a cookie with a name, a major version and an expiry date.
 */
final class Cookie2 {

    private String name;
    private int version;
    private Date expiry;

    /**
     * Construct cookie.
     *
     * @param name    cookie name.
     * @param version cookie version e.g. 3.5
     * @param expiry  date object this cookie expires.
     */
    Cookie2(String name, String version, Date expiry) {
        this.name = name;
        this.expiry = expiry;
        int point;
        // Only the part before the first dot is kept, for example "3.5" becomes 3; a leading dot
        // falls through to plain parsing.
        if ((point = version.indexOf('.')) > 0) {
            this.version = Integer.parseInt(version.substring(0, point));
        } else {
            try {
                // A version that does not parse becomes -1 instead of failing construction.
                this.version = Integer.parseInt(version);
            } catch (Exception e) {
                this.version = -1;
            }
        }
    }

    /**
     * Construct cookie. If expiry String is not well formatted current data is set as
     * expiry value.
     *
     * @param name    cookie name.
     * @param version cookie version e.g. 3
     * @param expiry  String representation of expiry date of this cookie.
     */
    Cookie2(String name, String version, String expiry) {
        this.name = name;
        // Unlike the Date constructor, a version that does not parse throws here, and "3.5" is
        // rejected.
        this.version = Integer.parseInt(version);
        try {
            // A malformed expiry falls back to the current time, which makes the cookie expire
            // almost at once.
            this.expiry = DateFormats.FORMAT.parse(expiry);
        } catch (Exception e) {
            this.expiry = new Date();
        }
    }

    final Date getExpiry() {
        return expiry;
    }

    final void setExpiry(Date expiry) {
        this.expiry = expiry;
    }

    final String getName() {
        return name;
    }

    final int getVersion() {
        return version;
    }

    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Cookie2)) return false;

        final Cookie2 cookie = (Cookie2) o;

        if (version != cookie.version) return false;
        // Equality includes the expiry, unlike the name and version match used by the storages.
        if (expiry != null ? !expiry.equals(cookie.expiry) : cookie.expiry != null) return false;
        if (name != null ? !name.equals(cookie.name) : cookie.name != null) return false;

        return true;
    }

    public final int hashCode() {
        int result;
        result = (expiry != null ? expiry.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + version;
        return result;
    }

    /**
     * Returns String representation of this cookie expiry Date.
     *
     * @return String representation of this cookie expiry Date.
     * @see Date
     */
    protected final String formatExpiry() {
        // The shared format is used as is; SimpleDateFormat is not thread safe, so concurrent
        // callers can corrupt its output.
        SimpleDateFormat format = DateFormats.FORMAT;
        return format.format(expiry);
    }
}
