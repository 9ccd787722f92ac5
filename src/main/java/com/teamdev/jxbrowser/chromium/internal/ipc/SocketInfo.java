package com.teamdev.jxbrowser.chromium.internal.ipc;

/**
 * What the remote process says about a socket in the hello it sends first: the text
 * <code>&lt;channelId&gt;:&lt;browserId&gt;:&lt;ChannelType name&gt;</code>, e.g.
 * <code>5:3:Browser</code>.
 */
public class SocketInfo {

    private final long channelId;
    private final long browserId;
    private final ChannelType channelType;

    private SocketInfo(long channelId, long browserId, ChannelType channelType) {
        this.channelId = channelId;
        this.browserId = browserId;
        this.channelType = channelType;
    }

    /**
     * Parses the hello text; returns null if it is malformed.
     */
    public static SocketInfo create(String text) {
        if (text == null) {
            return null;
        }
        // The -1 limit keeps trailing empty fields: "5:3:" gives three parts and then fails on the
        // empty type name.
        String[] parts = text.split(":", -1);
        // "5:3:Browser:x" has four parts and is rejected.
        if (parts.length != 3) {
            return null;
        }
        try {
            return new SocketInfo(Long.parseLong(parts[0]), Long.parseLong(parts[1]),
                    ChannelType.valueOf(parts[2]));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public long getChannelId() {
        return channelId;
    }

    public long getBrowserId() {
        return browserId;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    @Override
    public String toString() {
        return "SocketInfo{cid=" + channelId + ", bid=" + browserId + ", type=" + channelType + '}';
    }
}
