/*
 * Finds a free loopback port by binding each candidate port in turn and releasing it at once.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Socket helpers.
 */
public final class SocketUtil {

    /**
     * Returns the first port at or above <code>from</code> that can be bound on 127.0.0.1.
     */
    public static int getNextAvailablePort(int from) {
        for (int port = from; port <= 65535; port++) {
            ServerSocket socket = null;
            try {
                // The probe socket is closed in finally, so the port is only known to be free at
                // that moment; something else may bind it before the caller does.
                socket = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
                return port;
            } catch (IOException ignored) {
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // Reached when every port from from to 65535 failed to bind, or at once if from is above
        // 65535.
        throw new IPCException("No free port at or above " + from);
    }
}
