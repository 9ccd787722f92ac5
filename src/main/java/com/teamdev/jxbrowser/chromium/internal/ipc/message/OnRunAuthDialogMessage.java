/*
 * Data message for an authentication dialog in a browser context. It holds a dialog id, the URL,
 * host, port, scheme and realm, whether the dialog is for a proxy, and a username and password.
 * All fields are set by the constructors and only read through getters. The uid-only constructor
 * leaves the strings null, the port and ids 0 and isProxy false.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnRunAuthDialogMessage extends DataMessage {
    @MessageField
    private int browserContextId;
    /**
     * Separate from the uid given to the superclass; getDialogID returns it.
     */
    @MessageField
    private int dialogId;
    @MessageField
    private String url;
    @MessageField
    private int port;
    @MessageField
    private String host;
    @MessageField
    private String scheme;
    @MessageField
    private String realm;
    @MessageField
    private boolean isProxy;
    @MessageField
    private String username;
    /**
     * Held as a plain String and returned unchanged by getPassword; only toString hides it.
     */
    @MessageField
    private String password;

    public OnRunAuthDialogMessage(int uid) {
        super(uid);
    }

    /**
     * Ten arguments after uid, with several adjacent Strings (host, scheme, realm, and later
     * username, password); swapping them still compiles.
     */
    public OnRunAuthDialogMessage(int uid, int browserContextId, int dialogId, String url, int port, String host,
                                  String scheme, String realm, boolean isProxy, String username, String password) {
        super(uid);
        this.browserContextId = browserContextId;
        this.dialogId = dialogId;
        this.url = url;
        this.port = port;
        this.host = host;
        this.scheme = scheme;
        this.realm = realm;
        this.isProxy = isProxy;
        this.username = username;
        this.password = password;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public int getDialogID() {
        return dialogId;
    }

    public String getURL() {
        return url;
    }

    public int getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    public String getScheme() {
        return scheme;
    }

    public String getRealm() {
        return realm;
    }

    public boolean isProxy() {
        return isProxy;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The password is replaced by the literal *** whatever its value, even null, while username
     * and the other strings print in single quotes.
     */
    @Override
    public String toString() {
        return "OnRunAuthDialogMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", browserContextId=" + browserContextId +
               ", dialogId=" + dialogId +
               ", url='" + url + '\'' +
               ", port=" + port +
               ", host='" + host + '\'' +
               ", scheme='" + scheme + '\'' +
               ", realm='" + realm + '\'' +
               ", isProxy=" + isProxy +
               ", username='" + username + '\'' +
               ", password='***'" +
               '}';
    }
}
