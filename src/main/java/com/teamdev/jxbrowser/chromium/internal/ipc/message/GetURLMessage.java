package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the URL of the main frame; the reply carries it.
 */
public class GetURLMessage extends DataMessage {
    @MessageField
    private String url;

    /**
     * Sets only the uid. url stays null until the reply sets it.
     */
    public GetURLMessage(int uid) {
        super(uid);
    }

    public GetURLMessage(int uid, String url) {
        super(uid);
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    @Override
    public String toString() {
        return "GetURLMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", url='" + url + '\'' +
               '}';
    }
}
