package com.teamdev.jxbrowser.chromium;

/**
 * Provides access to the authentication request parameters sent by server.
 *
 */
public final class AuthRequiredParams {

    /**
     * Port, URL, host, scheme, realm and the proxy flag are fixed at construction; only the
     * username and password can change afterwards.
     */
    private final int port;
    private final String url;
    private final String host;
    private final String scheme;
    private final String realm;
    private final boolean proxy;
    /**
     * Null until setUsername is called. The handler fills these fields in to answer the challenge.
     */
    private String username;
    private String password;

    public AuthRequiredParams(String url, String host, int port, boolean proxy, String scheme, String realm) {
        this.port = port;
        this.host = host;
        this.url = url;
        this.proxy = proxy;
        this.scheme = scheme;
        this.realm = realm;
    }

    /**
     * Returns the port on which server is hosted.
     *
     * @return The port on which server is hosted.
     */
    public final int getPort() {
        return port;
    }

    /**
     * Returns the host to which authentication request was sent.
     *
     * @return The host to which authentication request was sent.
     */
    public final String getHost() {
        return host;
    }

    /**
     * Returns the URL which resource requires authentication.
     *
     * @return The URL which resource requires authentication.
     */
    public final String getURL() {
        return url;
    }

    /**
     * Indicates whether the authentication request came from proxy or server.
     *
     * @return {@code true} if the proxy server issued the authentication request, {@code false}
     * otherwise.
     */
    public final boolean isProxy() {
        return proxy;
    }

    /**
     * Returns the authentication scheme.
     *
     * @return The authentication scheme.
     */
    public final String getScheme() {
        return scheme;
    }

    /**
     * Returns the realm string specified by the authentication scheme.
     *
     * @return The realm string specified by the authentication scheme.
     */
    public final String getRealm() {
        return realm;
    }

    /**
     * No check is made here, so null or empty values are stored as given.
     */
    public final void setUsername(String username) {
        this.username = username;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getUsername() {
        return username;
    }

    public final String getPassword() {
        return password;
    }

    /**
     * The output includes the password in plain text, and null fields print as "null".
     */
    @Override
    public final String toString() {
        return "AuthRequiredParams{" +
                "port=" + port +
                ", url='" + url + '\'' +
                ", host='" + host + '\'' +
                ", scheme='" + scheme + '\'' +
                ", realm='" + realm + '\'' +
                ", isProxy=" + proxy +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
