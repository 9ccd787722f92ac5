/*
 * Carries a URL, a cookies string and a canGetCookies flag. Only the flag has a setter, so a
 * handler can change the decision while url and cookies stay as constructed.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnCanGetCookiesMessage extends DataMessage {
    @MessageField
    private String url;
    @MessageField
    private String cookies;
    @MessageField
    private boolean canGetCookies;

    /**
     * The flag defaults to false and both strings to null.
     */
    public OnCanGetCookiesMessage(int uid) {
        super(uid);
    }

    public OnCanGetCookiesMessage(int uid, String url, String cookies,
                                  boolean canGetCookies) {
        super(uid);

        this.url = url;
        this.cookies = cookies;
        this.canGetCookies = canGetCookies;
    }

    public String getURL() {
        return url;
    }

    public String getCookies() {
        return cookies;
    }

    public boolean canGetCookies() {
        return canGetCookies;
    }

    /**
     * Replaces the flag; canGetCookies() then returns the new value.
     */
    public void setCanGetCookies(boolean canGetCookies) {
        this.canGetCookies = canGetCookies;
    }

    @Override
    public String toString() {
        return "OnCanGetCookiesMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", url='" + url + '\'' +
                ", cookies='" + cookies + '\'' +
                ", canGetCookies=" + canGetCookies +
                '}';
    }

}
