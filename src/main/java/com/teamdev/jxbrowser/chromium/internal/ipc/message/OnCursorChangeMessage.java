/*
 * Carries a cursor change: an integer cursor type plus a pixel byte array with its width and
 * height.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnCursorChangeMessage extends DataMessage {

    @MessageField
    private int cursorType;
    /**
     * Stored and returned by reference, so any change made through the array from getPixels()
     * shows up in this message.
     */
    @MessageField
    private byte[] pixels;
    @MessageField
    private int width;
    @MessageField
    private int height;

    public OnCursorChangeMessage(int uid) {
        super(uid);
    }

    public OnCursorChangeMessage(int uid, int cursorType, byte[] pixels, int width, int height) {
        super(uid);
        this.cursorType = cursorType;
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public int getCursorType() {
        return cursorType;
    }

    public byte[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // Logs pixels.length rather than the bytes of the array.
        return "OnCursorChangeMessage{" +
                "type=" + getType() +
                ", uid=" + getUID() +
                ", cursorType=" + cursorType +
                ", pixelsLength=" + pixels.length +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
