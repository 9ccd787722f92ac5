/*
 * Data message holding the print settings tied to one request id. It holds a device name, a margin
 * type code, six custom margins, orientation, whether backgrounds print, a copy count and a ranges
 * string. Every field is set only by the fourteen-argument constructor and read through getters,
 * with no setters and no checks. The uid-only constructor leaves the ints at 0, the flags false
 * and the strings null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnRequestPrintSettingsMessage extends DataMessage {
    @MessageField
    private int requestId;
    @MessageField
    private String deviceName;
    /**
     * An int code; this class gives its values no meaning and does not tie it to the custom
     * margins below.
     */
    @MessageField
    private int marginType;
    /**
     * Six custom margins, for header, footer, left, right, top and bottom, are plain ints with no
     * unit fixed here.
     */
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
     * Stored as given; a count of 0 or below is not rejected.
     */
    @MessageField
    private int copies;
    /**
     * Page ranges travel as one string, which this class does not parse.
     */
    @MessageField
    private String ranges;

    public OnRequestPrintSettingsMessage(int uid) {
        super(uid);
    }

    /**
     * After deviceName and marginType come six ints in a row, then two booleans; any swap among
     * those still compiles and shows only in the values.
     */
    public OnRequestPrintSettingsMessage(int uid, int requestId, String deviceName, int marginType, int customMarginHeader,
                                         int customMarginFooter, int customMarginLeft, int customMarginRight,
                                         int customMarginTop, int customMarginBottom, boolean landscape,
                                         boolean printBackgrounds, int copies, String ranges) {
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

    /**
     * deviceName and ranges are single-quoted, so a null prints as 'null'; numbers and flags print
     * as is.
     */
    @Override
    public String toString() {
        return "OnRequestPrintSettingsMessage{" +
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
               '}';
    }
}
