package com.teamdev.jxbrowser.chromium;

/**
 * A host and port, e.g. of the server that asks for a client certificate.
 */
public final class HostPortPair {
    private final String host;
    private final int port;

    private HostPortPair(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Parses "host:port"; the port is split at the last colon, and text without one gives port 0.
     */
    public static HostPortPair fromString(String hostPort) {
        // Splits at the last colon so the host may hold colons: "a:b:443" gives host "a:b", port
        // 443; "host:" or a non-numeric port throws NumberFormatException.
        int i = hostPort.lastIndexOf(':');
        if (i == -1) {
            return new HostPortPair(hostPort, 0);
        }
        return new HostPortPair(hostPort.substring(0, i), Integer.parseInt(hostPort.substring(i + 1)));
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
