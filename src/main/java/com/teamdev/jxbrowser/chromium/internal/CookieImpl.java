package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.Cookie;

public class CookieImpl implements Cookie {
    private final String name;
    private final String value;
    private final String domain;
    private final String path;
    private final long creationTime;
    private final long expirationTime;
    private final boolean secure;
    private final boolean httpOnly;
    private final boolean session;

    /**
     * Creates cookie using specified cookie components.
     *
     * @param name the name of the cookie
     * @param value the value of the cookie
     * @param domain the host of a page, where is the cookie came from
     * @param path the request path matching the cookie
     * @param creationTime the time when the cookie was created
     * @param expirationTime the time when the cookie expires
     * @param secure specifies if cookie is secure
     * @param httpOnly specifies if cookie is http only
     *
     * @return the cookie
     */
    public static Cookie create(String name, String value, String domain,
                                String path, long creationTime, long expirationTime,
                                boolean secure, boolean httpOnly) {
        // Domain is the only text field allowed to be null; path must also be non-empty.
        if (name == null) {
            throw new IllegalArgumentException("The name parameter cannot be null.");
        } else if (value == null) {
            throw new IllegalArgumentException("The value parameter cannot be null.");
        } else if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("The path parameter cannot be null or empty string.");
        } else if (creationTime < 0) {
            // Zero is accepted for both times; only negative values are rejected.
            throw new IllegalArgumentException(
                    "The creationTimeInMicroseconds parameter cannot be negative."
            );
        } else if (expirationTime < 0) {
            throw new IllegalArgumentException(
                    "The expirationTimeInMicroseconds parameter cannot be negative."
            );
        } else {
            return new CookieImpl(name, value, domain, path, creationTime,
                    expirationTime, secure, httpOnly);
        }
    }

    private CookieImpl(String name, String value, String domain, String path,
                      long creationTime, long expirationTime, boolean secure,
                      boolean httpOnly) {
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.path = path;
        this.creationTime = creationTime;
        this.expirationTime = expirationTime;
        this.secure = secure;
        this.httpOnly = httpOnly;
        // Zero expiration is the session marker, e.g. expirationTime 0 gives isSession() true and
        // any positive value false.
        session = (expirationTime == 0);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public long getExpirationTime() {
        return expirationTime;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    @Override
    public boolean isHTTPOnly() {
        return httpOnly;
    }

    @Override
    public boolean isSession() {
        return session;
    }

    @Override
    public String toString() {
        return "CookieImpl{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", domain='" + domain + '\'' +
                ", path='" + path + '\'' +
                ", creationTime=" + creationTime +
                ", expirationTime=" + expirationTime +
                ", secure=" + secure +
                ", httpOnly=" + httpOnly +
                ", session=" + session +
                '}';
    }
}
