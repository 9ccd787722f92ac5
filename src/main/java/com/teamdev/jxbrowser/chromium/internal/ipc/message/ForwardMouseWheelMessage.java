/*
 * Carries one wheel event as flat primitive fields: the point in widget and screen coordinates,
 * the xMoved/yMoved pair, scroll type, wheel rotation, units to scroll, time stamp, extended
 * modifier mask, a precise flag and the event id. The full constructor sets each field once, and
 * the getters only read them back. Field order differs from the mouse message: the event id comes
 * last here, and xMoved/yMoved sit before screenX/screenY.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Forwards an AWT mouse wheel event to the engine.
 */
public class ForwardMouseWheelMessage extends DataMessage {
    @MessageField
    private int x;
    @MessageField
    private int y;
    @MessageField
    private int xMoved;
    @MessageField
    private int yMoved;
    @MessageField
    private int screenX;
    @MessageField
    private int screenY;
    @MessageField
    private int scrollType;
    @MessageField
    private int wheelRotation;
    @MessageField
    private int unitsToScroll;
    @MessageField
    private long when;
    @MessageField
    private int modifiersEx;
    @MessageField
    private boolean precise;
    /**
     * Declared last, so it is also the last constructor argument, unlike ForwardMouseMessage where
     * id comes first.
     */
    @MessageField
    private int id;

    /**
     * Leaves every field at zero or false, so precise reads false and wheelRotation 0.
     */
    public ForwardMouseWheelMessage(int uid) {
        super(uid);
    }

    /**
     * Thirteen values follow uid, eleven of them ints, so a misordered call still compiles; pass
     * them in field order, ending with precise and then id.
     */
    public ForwardMouseWheelMessage(int uid, int x, int y, int xMoved, int yMoved, int screenX, int screenY,
                                    int scrollType, int wheelRotation, int unitsToScroll, long when,
                                    int modifiersEx, boolean precise, int id) {
        super(uid);
        this.x = x;
        this.y = y;
        this.xMoved = xMoved;
        this.yMoved = yMoved;
        this.screenX = screenX;
        this.screenY = screenY;
        this.scrollType = scrollType;
        this.wheelRotation = wheelRotation;
        this.unitsToScroll = unitsToScroll;
        this.when = when;
        this.modifiersEx = modifiersEx;
        this.precise = precise;
        this.id = id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getXMoved() {
        return xMoved;
    }

    public int getYMoved() {
        return yMoved;
    }

    public int getScreenX() {
        return screenX;
    }

    public int getScreenY() {
        return screenY;
    }

    public int getScrollType() {
        return scrollType;
    }

    public int getWheelRotation() {
        return wheelRotation;
    }

    public int getUnitsToScroll() {
        return unitsToScroll;
    }

    public long getWhen() {
        return when;
    }

    public int getModifiersEx() {
        return modifiersEx;
    }

    public boolean isPrecise() {
        return precise;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // Lists fields in declaration order, so id is printed last.
        return "ForwardMouseWheelMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", x=" + x +
               ", y=" + y +
               ", xMoved=" + xMoved +
               ", yMoved=" + yMoved +
               ", screenX=" + screenX +
               ", screenY=" + screenY +
               ", scrollType=" + scrollType +
               ", wheelRotation=" + wheelRotation +
               ", unitsToScroll=" + unitsToScroll +
               ", when=" + when +
               ", modifiersEx=" + modifiersEx +
               ", precise=" + precise +
               ", id=" + id +
               '}';
    }
}
