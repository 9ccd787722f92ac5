package com.teamdev.jxbrowser.chromium;

import java.util.List;

/**
 * Reads and changes the cookies of a browser context.
 */
public interface CookieStorage {
    List<Cookie> getAllCookies();

    /**
     * Narrows getAllCookies() to the cookies for one URL.
     */
    List<Cookie> getAllCookies(String url);

    boolean delete(Cookie cookie);

    /**
     * @return the number of deleted cookies
     */
    int deleteAll();

    /**
     * @param expirationTime the expiry in milliseconds, as {@link Cookie#getExpirationTime()}
     */
    boolean setCookie(String url, String name, String value, String domain, String path,
                      long expirationTime, boolean isSecure, boolean isHttpOnly);

    /**
     * Like setCookie but without an expiry time, so the cookie lasts for the session only.
     */
    boolean setSessionCookie(String url, String name, String value, String domain, String path,
                             boolean isSecure, boolean isHttpOnly);

    /**
     * Writes the cookies to disk.
     */
    void save();
}
