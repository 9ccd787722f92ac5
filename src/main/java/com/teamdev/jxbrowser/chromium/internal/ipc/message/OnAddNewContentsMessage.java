/*
 * Carries a channel id and initial window bounds. The bounds are stored as four int fields because
 * the wire format in Message supports only ints, longs, doubles, booleans, Strings and byte
 * arrays, not a Rectangle.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.awt.Rectangle;

/**
 * Tells that a new browser window opened on the channel channelId; sent back once it is set up.
 */
public class OnAddNewContentsMessage extends DataMessage {
    @MessageField
    private int channelId;
    @MessageField
    private int x;
    @MessageField
    private int y;
    @MessageField
    private int width;
    @MessageField
    private int height;

    public OnAddNewContentsMessage(int uid) {
        super(uid);
    }

    /**
     * Copies the four values out of initialBounds, so later changes to that Rectangle do not
     * affect the message. A null initialBounds throws NullPointerException.
     */
    public OnAddNewContentsMessage(int uid, int channelId, Rectangle initialBounds) {
        super(uid);
        this.channelId = channelId;
        this.x = initialBounds.x;
        this.y = initialBounds.y;
        this.width = initialBounds.width;
        this.height = initialBounds.height;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * Builds a new Rectangle on each call, so callers can change it without touching the stored
     * fields.
     */
    public Rectangle getInitialBounds() {
        return new Rectangle(x, y, width, height);
    }

    @Override
    public String toString() {
        return "OnAddNewContentsMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", channelId=" + channelId +
               ", x=" + x +
               ", y=" + y +
               ", width=" + width +
               ", height=" + height +
               '}';
    }
}
