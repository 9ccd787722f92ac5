/*
 * Holds a URL and a cookies string; the three-argument constructor takes an explicit uid, while
 * the two-argument one draws its uid from MessageUIDGenerator.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the cookies of a URL (all cookies for an empty URL); the reply carries them.
 */
public class GetCookiesMessage extends DataMessage {
    @MessageField
    private String url;
    @MessageField
    private String cookies;

    public GetCookiesMessage(int uid) {
        super(uid);
    }

    public GetCookiesMessage(int uid, String url, String cookies) {
        super(uid);
        this.url = url;
        this.cookies = cookies;
    }

    /**
     * Delegates to the full constructor with the value MessageUIDGenerator.generate() returns, so
     * the caller need not supply a uid.
     */
    public GetCookiesMessage(String url, String cookies) {
        this(MessageUIDGenerator.generate(), url, cookies);
    }

    public String getURL() {
        return url;
    }

    public String getCookies() {
        return cookies;
    }

    @Override
    public String toString() {
        // Both strings are quoted, so an empty URL prints as url='' and a null one as url='null'.
        return "GetCookiesMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", url='" + url + '\'' +
               ", cookies='" + cookies + '\'' +
               '}';
    }
}
