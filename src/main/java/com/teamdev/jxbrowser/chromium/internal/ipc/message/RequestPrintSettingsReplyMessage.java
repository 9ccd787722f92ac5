/*
 * Replies to a print settings request identified by requestId. It carries a device name, a margin
 * type, six custom margins, orientation, background printing, a copy count, page ranges as one
 * string and a cancel flag. Every value comes in through the constructor arguments after the uid
 * and is read back by its getter. No method changes a field once it is set.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Represents reply message with the requested print settings.
 */
public class RequestPrintSettingsReplyMessage extends DataMessage {
    @MessageField
    private int requestId;
    @MessageField
    private String deviceName;
    /**
     * marginType is only an int code, and this class does not interpret it. The six custom margin
     * fields follow in the order header, footer, left, right, top, bottom, the same order the
     * constructor takes them.
     */
    @MessageField
    private int marginType;
    @MessageField
    private int customMarginHeader;
    @MessageField
    private int customMarginFooter;
    @MessageField
    private int customMarginLeft;
    @MessageField
    private int customMarginRight;
    @MessageField
    private int customMarginTop;
    @MessageField
    private int customMarginBottom;
    @MessageField
    private boolean landscape;
    @MessageField
    private boolean printBackgrounds;
    /**
     * copies is an int with no range check, so 0 or a negative count passes through unchanged.
     */
    @MessageField
    private int copies;
    /**
     * Page ranges travel as one unparsed string, and this class neither splits nor checks it.
     */
    @MessageField
    private String ranges;
    /**
     * cancel is a separate flag beside the settings, and the constructor stores the other fields
     * whatever its value.
     */
    @MessageField
    private boolean cancel;

    /**
     * With only the uid, deviceName and ranges are null, every int including copies is 0, and
     * every boolean is false.
     */
    public RequestPrintSettingsReplyMessage(int uid) {
        super(uid);
    }

    /**
     * The arguments map one to one onto the fields in declaration order. Swapping two adjacent int
     * margin arguments still compiles but stores each value in the other field.
     */
    public RequestPrintSettingsReplyMessage(int uid,
                                            int requestId,
                                            String deviceName,
                                            int marginType,
                                            int customMarginHeader,
                                            int customMarginFooter,
                                            int customMarginLeft,
                                            int customMarginRight,
                                            int customMarginTop,
                                            int customMarginBottom,
                                            boolean landscape,
                                            boolean printBackgrounds,
                                            int copies,
                                            String ranges,
                                            boolean cancel) {
        super(uid);
        this.requestId = requestId;
        this.deviceName = deviceName;
        this.marginType = marginType;
        this.customMarginHeader = customMarginHeader;
        this.customMarginFooter = customMarginFooter;
        this.customMarginLeft = customMarginLeft;
        this.customMarginRight = customMarginRight;
        this.customMarginTop = customMarginTop;
        this.customMarginBottom = customMarginBottom;
        this.landscape = landscape;
        this.printBackgrounds = printBackgrounds;
        this.copies = copies;
        this.ranges = ranges;
        this.cancel = cancel;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getMarginType() {
        return marginType;
    }

    public int getCustomMarginHeader() {
        return customMarginHeader;
    }

    public int getCustomMarginFooter() {
        return customMarginFooter;
    }

    public int getCustomMarginLeft() {
        return customMarginLeft;
    }

    public int getCustomMarginRight() {
        return customMarginRight;
    }

    public int getCustomMarginTop() {
        return customMarginTop;
    }

    public int getCustomMarginBottom() {
        return customMarginBottom;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public boolean isPrintBackgrounds() {
        return printBackgrounds;
    }

    public int getCopies() {
        return copies;
    }

    public String getRanges() {
        return ranges;
    }

    public boolean isCancel() {
        return cancel;
    }

    /**
     * Only deviceName and ranges are quoted. A reply for request 4 with 2 copies prints
     * requestId=4 and copies=2 without quotes.
     */
    @Override
    public String toString() {
        return "RequestPrintSettingsReplyMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", requestId=" + requestId +
               ", deviceName='" + deviceName + '\'' +
               ", marginType=" + marginType +
               ", customMarginHeader=" + customMarginHeader +
               ", customMarginFooter=" + customMarginFooter +
               ", customMarginLeft=" + customMarginLeft +
               ", customMarginRight=" + customMarginRight +
               ", customMarginTop=" + customMarginTop +
               ", customMarginBottom=" + customMarginBottom +
               ", landscape=" + landscape +
               ", printBackgrounds=" + printBackgrounds +
               ", copies=" + copies +
               ", ranges='" + ranges + '\'' +
               ", cancel=" + cancel +
               '}';
    }
}
