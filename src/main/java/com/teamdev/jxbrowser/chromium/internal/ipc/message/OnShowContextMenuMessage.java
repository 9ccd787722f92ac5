/*
 * Carries thirteen @MessageField values that describe a context-menu request: the position, the
 * link, media and selection details, and the page and frame it came from. The long constructor
 * sets every field in declaration order, and the getters return each one unchanged. There are no
 * setters, so an instance keeps the values it was built with.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks to show a context menu for the given page location.
 */
public class OnShowContextMenuMessage extends DataMessage {
    /**
     * An int code, stored and returned here without interpretation.
     */
    @MessageField
    private int mediaType;
    /**
     * x and y are kept as separate ints and returned one at a time by getX and getY.
     */
    @MessageField
    private int x;
    @MessageField
    private int y;
    @MessageField
    private String linkURL;
    @MessageField
    private String linkText;
    @MessageField
    private String srcURL;
    @MessageField
    private boolean imageBlocked;
    @MessageField
    private String pageURL;
    @MessageField
    private String frameURL;
    @MessageField
    private long frameId;
    @MessageField
    private String selectionText;
    @MessageField
    private String misspelledWord;
    @MessageField
    private String frameCharset;

    /**
     * Leaves the numbers 0, imageBlocked false and all eight strings null.
     */
    public OnShowContextMenuMessage(int uid) {
        super(uid);
    }

    /**
     * Parameters follow field order exactly. Several neighbouring parameters are Strings, so
     * swapped arguments still compile, e.g. passing linkText where linkURL is expected.
     */
    public OnShowContextMenuMessage(int uid, int mediaType, int x, int y, String linkURL,
                                    String linkText, String srcURL, boolean imageBlocked,
                                    String pageURL, String frameURL, long frameId,
                                    String selectionText, String misspelledWord,
                                    String frameCharset) {
        super(uid);
        this.mediaType = mediaType;
        this.x = x;
        this.y = y;
        this.linkURL = linkURL;
        this.linkText = linkText;
        this.srcURL = srcURL;
        this.imageBlocked = imageBlocked;
        this.pageURL = pageURL;
        this.frameURL = frameURL;
        this.frameId = frameId;
        this.selectionText = selectionText;
        this.misspelledWord = misspelledWord;
        this.frameCharset = frameCharset;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getLinkURL() {
        return linkURL;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getSrcURL() {
        return srcURL;
    }

    public boolean isImageBlocked() {
        return imageBlocked;
    }

    public String getPageURL() {
        return pageURL;
    }

    public String getFrameURL() {
        return frameURL;
    }

    public long getFrameId() {
        return frameId;
    }

    public String getSelectionText() {
        return selectionText;
    }

    public String getMisspelledWord() {
        return misspelledWord;
    }

    public String getFrameCharset() {
        return frameCharset;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order and quotes each string; with the uid-only
        // constructor all eight strings print as 'null'.
        return "OnShowContextMenuMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", mediaType=" + mediaType +
               ", x=" + x +
               ", y=" + y +
               ", linkURL='" + linkURL + '\'' +
               ", linkText='" + linkText + '\'' +
               ", srcURL='" + srcURL + '\'' +
               ", imageBlocked=" + imageBlocked +
               ", pageURL='" + pageURL + '\'' +
               ", frameURL='" + frameURL + '\'' +
               ", frameId=" + frameId +
               ", selectionText='" + selectionText + '\'' +
               ", misspelledWord='" + misspelledWord + '\'' +
               ", frameCharset='" + frameCharset + '\'' +
               '}';
    }
}
