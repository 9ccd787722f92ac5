/*
 * Carries one mouse event as flat primitive fields: the event id, the point in two coordinate
 * spaces (x/y and screenX/screenY), the xMoved/yMoved pair, button, click count, time stamp and
 * extended modifier mask. The full constructor sets each field once, and the class only reads them
 * back through getters.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Forwards an AWT mouse event to the engine.
 */
public class ForwardMouseMessage extends DataMessage {
    @MessageField
    private int id;
    @MessageField
    private int x;
    @MessageField
    private int y;
    @MessageField
    private int screenX;
    @MessageField
    private int screenY;
    @MessageField
    private int xMoved;
    @MessageField
    private int yMoved;
    @MessageField
    private int button;
    @MessageField
    private int clickCount;
    @MessageField
    private long when;
    @MessageField
    private int modifiersEx;

    /**
     * The uid-only form leaves every event field at zero, so such a message reports id 0, button 0
     * and click count 0.
     */
    public ForwardMouseMessage(int uid) {
        super(uid);
    }

    /**
     * Arguments follow field declaration order, and ten of the eleven are ints, so swapping x and
     * screenX still compiles and silently moves the point; callers must keep this order.
     */
    public ForwardMouseMessage(int uid, int id, int x, int y, int screenX, int screenY, int xMoved,
                               int yMoved, int button, int clickCount, long when, int modifiersEx) {
        super(uid);
        this.id = id;
        this.x = x;
        this.y = y;
        this.screenX = screenX;
        this.screenY = screenY;
        this.xMoved = xMoved;
        this.yMoved = yMoved;
        this.button = button;
        this.clickCount = clickCount;
        this.when = when;
        this.modifiersEx = modifiersEx;
    }

    public int getId() {
        return id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getScreenX() {
        return screenX;
    }

    public int getScreenY() {
        return screenY;
    }

    public int getXMoved() {
        return xMoved;
    }

    public int getYMoved() {
        return yMoved;
    }

    public int getButton() {
        return button;
    }

    public int getClickCount() {
        return clickCount;
    }

    public long getWhen() {
        return when;
    }

    public int getModifiersEx() {
        return modifiersEx;
    }

    @Override
    public String toString() {
        // Prints the type and uid from the superclass getters, then every field in declaration
        // order, e.g. ForwardMouseMessage{type=..., uid=7, id=3, x=10, y=20, ...}.
        return "ForwardMouseMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", id=" + id +
               ", x=" + x +
               ", y=" + y +
               ", screenX=" + screenX +
               ", screenY=" + screenY +
               ", xMoved=" + xMoved +
               ", yMoved=" + yMoved +
               ", button=" + button +
               ", clickCount=" + clickCount +
               ", when=" + when +
               ", modifiersEx=" + modifiersEx +
               '}';
    }
}
