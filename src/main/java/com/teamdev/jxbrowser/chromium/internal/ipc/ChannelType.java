package com.teamdev.jxbrowser.chromium.internal.ipc;

/**
 * The role of a channel: the process-wide main channel, a browser's channel, or the channel of
 * a browser's render process.
 */
public enum ChannelType {
    /**
     * SocketInfo matches these names exactly against the hello text; renaming one breaks parsing.
     */
    Main,
    Browser,
    Render
}
