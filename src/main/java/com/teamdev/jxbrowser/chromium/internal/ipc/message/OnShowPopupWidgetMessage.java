/*
 * Stores a channel id and the four parts of a java.awt.Rectangle as separate int @MessageField
 * values. The constructor takes the rectangle apart, and getPopupBounds rebuilds it.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.awt.Rectangle;

/**
 * Shows a popup widget on channel channelId at view-relative bounds; sent back when shown.
 */
public class OnShowPopupWidgetMessage extends DataMessage {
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

    public OnShowPopupWidgetMessage(int uid) {
        super(uid);
    }

    /**
     * popupBounds must not be null, or reading its x throws NullPointerException. Only its current
     * values are copied, so later changes to it do not reach this message.
     */
    public OnShowPopupWidgetMessage(int uid, int channelId, Rectangle popupBounds) {
        super(uid);
        this.channelId = channelId;
        this.x = popupBounds.x;
        this.y = popupBounds.y;
        this.width = popupBounds.width;
        this.height = popupBounds.height;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * Builds a fresh Rectangle on each call, e.g. (10, 20, 300, 200) in gives an equal but
     * distinct Rectangle out, so callers may change it freely.
     */
    public Rectangle getPopupBounds() {
        return new Rectangle(x, y, width, height);
    }

    @Override
    public String toString() {
        return "OnShowPopupWidgetMessage{" +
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
