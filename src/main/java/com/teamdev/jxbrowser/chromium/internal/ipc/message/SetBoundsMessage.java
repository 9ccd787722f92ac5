/*
 * Stores a java.awt.Rectangle as four int @MessageField values, taking them apart in the
 * constructor and putting them back together in getBounds.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.awt.Rectangle;

/**
 * Tells the engine the new bounds of a widget.
 */
public class SetBoundsMessage extends DataMessage {
    @MessageField
    private int x;
    @MessageField
    private int y;
    @MessageField
    private int width;
    @MessageField
    private int height;

    public SetBoundsMessage(int uid) {
        super(uid);
    }

    /**
     * bounds must be non-null. Its values are copied, so changing the caller's Rectangle
     * afterwards leaves this message as it was.
     */
    public SetBoundsMessage(int uid, Rectangle bounds) {
        super(uid);
        this.x = bounds.x;
        this.y = bounds.y;
        this.width = bounds.width;
        this.height = bounds.height;
    }

    /**
     * Returns a new Rectangle on each call.
     */
    public Rectangle getBounds() {
        return new Rectangle(x, y, width, height);
    }

    @Override
    public String toString() {
        return "SetBoundsMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", x=" + x +
               ", y=" + y +
               ", width=" + width +
               ", height=" + height +
               '}';
    }
}
