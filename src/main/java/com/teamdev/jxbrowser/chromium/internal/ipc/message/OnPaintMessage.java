/*
 * Data message carrying a client width and height, a rectangle given by x, y, width and height, a
 * pid, a shared memory handle and capacity, a memory file path and a device scale factor. Every
 * field is set only through the full constructor, and there are no setters, so an instance does
 * not change once built. The uid-only constructor leaves the numbers at 0 and the path null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnPaintMessage extends DataMessage {
    @MessageField
    private long pid;
    /**
     * A long like pid, so a 64-bit value fits, while the capacity beside it is an int.
     */
    @MessageField
    private long sharedMemoryHandle;
    @MessageField
    private int sharedMemoryCapacity;
    @MessageField
    private int clientWidth;
    @MessageField
    private int clientHeight;
    /**
     * The rectangle is four separate ints; nothing here checks that it lies inside clientWidth by
     * clientHeight.
     */
    @MessageField
    private int rectX;
    @MessageField
    private int rectY;
    @MessageField
    private int rectWidth;
    @MessageField
    private int rectHeight;
    @MessageField
    private String memoryFilePath;
    /**
     * A double, so fractional scales such as 1.5 pass through unchanged.
     */
    @MessageField
    private double deviceScaleFactor;

    public OnPaintMessage(int uid) {
        super(uid);
    }

    /**
     * Twelve parameters, with six ints in a row from clientWidth through rectHeight; swapping two
     * of them still compiles and shows only in the values.
     */
    public OnPaintMessage(int uid, long pid, long sharedMemoryHandle, int sharedMemoryCapacity, int clientWidth,
                          int clientHeight, int rectX, int rectY, int rectWidth, int rectHeight, String memoryFilePath,
                          double deviceScaleFactor) {
        super(uid);
        this.pid = pid;
        this.sharedMemoryHandle = sharedMemoryHandle;
        this.sharedMemoryCapacity = sharedMemoryCapacity;
        this.clientWidth = clientWidth;
        this.clientHeight = clientHeight;
        this.rectX = rectX;
        this.rectY = rectY;
        this.rectWidth = rectWidth;
        this.rectHeight = rectHeight;
        this.memoryFilePath = memoryFilePath;
        this.deviceScaleFactor = deviceScaleFactor;
    }

    public long getPid() {
        return pid;
    }

    public long getSharedMemoryHandle() {
        return sharedMemoryHandle;
    }

    public int getSharedMemoryCapacity() {
        return sharedMemoryCapacity;
    }

    public int getClientWidth() {
        return clientWidth;
    }

    public int getClientHeight() {
        return clientHeight;
    }

    public int getRectX() {
        return rectX;
    }

    public int getRectY() {
        return rectY;
    }

    public int getRectWidth() {
        return rectWidth;
    }

    public int getRectHeight() {
        return rectHeight;
    }

    public String getMemoryFilePath() {
        return memoryFilePath;
    }

    public double getDeviceScaleFactor() {
        return deviceScaleFactor;
    }

    /**
     * The output begins with pid and leaves out getType() and getUID(), which the other messages
     * here print; memoryFilePath is single-quoted.
     */
    @Override
    public String toString() {
        return "OnPaintMessage{" +
               "pid=" + pid +
               ", sharedMemoryHandle=" + sharedMemoryHandle +
               ", sharedMemoryCapacity=" + sharedMemoryCapacity +
               ", clientWidth=" + clientWidth +
               ", clientHeight=" + clientHeight +
               ", rectX=" + rectX +
               ", rectY=" + rectY +
               ", rectWidth=" + rectWidth +
               ", rectHeight=" + rectHeight +
               ", memoryFilePath='" + memoryFilePath + '\'' +
               ", deviceScaleFactor=" + deviceScaleFactor +
               '}';
    }
}
