/*
 * Has the same layout as the get-cookies message but for setting: a URL, a cookies string and a
 * canSetCookies flag. Only the flag has a setter, so a handler can overwrite the decision.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnCanSetCookiesMessage extends DataMessage {
    @MessageField
    private String url;
    @MessageField
    private String cookies;
    @MessageField
    private boolean canSetCookies;

    /**
     * Until a value is set, canSetCookies is false, and url and cookies are null.
     */
    public OnCanSetCookiesMessage(int uid) {
        super(uid);
    }

    public OnCanSetCookiesMessage(int uid, String url, String cookies,
                                  boolean canSetCookies) {
        super(uid);

        this.url = url;
        this.cookies = cookies;
        this.canSetCookies = canSetCookies;
    }

    public String getURL() {
        return url;
    }

    public String getCookies() {
        return cookies;
    }

    /**
     * Named after the flag itself, with no get or is prefix.
     */
    public boolean canSetCookies() {
        return canSetCookies;
    }

    public void setCanSetCookies(boolean canSetCookies) {
        this.canSetCookies = canSetCookies;
    }

    @Override
    public String toString() {
        return "OnCanSetCookiesMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", url='" + url + '\'' +
                ", cookies='" + cookies + '\'' +
                ", canSetCookies=" + canSetCookies +
                '}';
    }

}
