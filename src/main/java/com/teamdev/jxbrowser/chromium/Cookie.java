package com.teamdev.jxbrowser.chromium;

/**
 * An interface which encapsulates a single cookie.
 *
 */
public interface Cookie {

    /**
     * Returns cookie name.
     *
     * @return Cookie name.
     */
    String getName();

    /**
     * Returns cookie value.
     *
     * @return Cookie value.
     */
    String getValue();

    /**
     * Returns cookie domain.
     *
     * @return Cookie domain.
     */
    String getDomain();

    /**
     * Returns cookie path.
     *
     * @return Cookie path.
     */
    String getPath();

    /**
     * Returns cookie creation time in milliseconds corresponding to the creation date.
     *
     * @return The cookie creation time in milliseconds.
     */
    long getCreationTime();

    /**
     * Returns cookie expiration time in milliseconds corresponding to the expiration date.
     *
     * @return The cookie expiration time in milliseconds.
     */
    long getExpirationTime();

    /**
     * Indicates whether cookie secure flag is set or not.
     *
     * @return <tt>true</tt> if cookie secure flag is set, <tt>false</tt> otherwise.
     */
    boolean isSecure();

    /**
     * Indicates whether cookie HTTPOnly flag is set or not.
     *
     * @return <tt>true</tt> if cookie HTTPOnly flag is set, <tt>false</tt> otherwise.
     */
    boolean isHTTPOnly();

    /**
     * Indicates whether cookie is session or not.
     *
     * @return <tt>true</tt> if cookie is session, otherwise <tt>false</tt>.
     */
    boolean isSession();
}
