package com.teamdev.jxbrowser.chromium;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract class which should be implemented by binary and textual files to store {@link Cookie2}s.
 */
abstract class CookieStorage2 {

    /**
     * Holds Cookie2 values only; the raw list relies on the casts in the accessors.
     */
    private final List cookies;

    /**
     * Construct an abstract cookie storage.
     */
    protected CookieStorage2() {
        cookies = new LinkedList();
    }

    /**
     * Returns whether the cookie storage has been created.
     *
     * @return true if cookie storage exists false otherwise.
     */
    abstract boolean exists();

    /**
     * Creates cookie storage.
     *
     * @return true if cookie storage has been created false otherwise.
     */
    abstract boolean create();

    /**
     * Loads cookie storage.
     */
    abstract void load();

    /**
     * Stores cookie storage.
     */
    abstract void store();

    /**
     * Adds the passed cookie to the {@link List} of cookies, unless a cookie with
     * the same name and version is already there.
     *
     * @param cookie {@code Cookie} to be added.
     */
    final void addCookie(Cookie2 cookie) {
        // Keeps at most one entry per name and version pair; a later duplicate is dropped, keeping
        // the first expiry.
        for (int i = 0; i < size(); i++) {
            Cookie2 cookie2 = (Cookie2) cookies.get(i);
            if (cookie.getName().equals(cookie2.getName())
                    && cookie.getVersion() == cookie2.getVersion()) {
                return;
            }
        }
        cookies.add(cookie);
    }

    /**
     * Returns size of cookie storage.
     *
     * @return size of cookie storage.
     */
    final int size() {
        return cookies.size();
    }

    /**
     * Returns cookie.
     *
     * @param i index of requested cookie.
     * @return {@link Cookie2}
     */
    final Cookie2 getCookie(int i) {
        return (Cookie2) cookies.get(i);
    }

    /**
     * Updates expiry date for the passed {@link Cookie2} if any.
     *
     * @param cookie Updates passed cookie expiry date.
     */
    public final void updateCookie(Cookie2 cookie) {
        // Only the first matching entry is updated, and nothing is added when none matches.
        for (int i = 0; i < size(); i++) {
            Cookie2 cookie2 = (Cookie2) cookies.get(i);
            if (cookie.getName().equals(cookie2.getName())
                    && cookie.getVersion() == cookie2.getVersion()) {
                // The stored cookie now shares the passed Date instance rather than holding its
                // own.
                cookie2.setExpiry(cookie.getExpiry());
                return;
            }
        }
    }

}
