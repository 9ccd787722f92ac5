package com.teamdev.jxbrowser.chromium;

import java.awt.Point;

/**
 * Encapsulates context menu details. Allows to show
 * your own context menu when a user right clicks on the {@code Browser}.
 *
 */
public final class ContextMenuParams {

    private final Browser browser;
    private final MediaType mediaType;
    private final int locationX;
    private final int locationY;
    private final String linkURL;
    private final String linkText;
    private final String srcURL;
    private final boolean imageBlocked;
    private final String pageURL;
    private final String frameURL;
    private final long frameId;
    private final String selectionText;
    private final String misspelledWord;
    private final String frameCharset;


    /**
     * All values are fixed at construction. The location is stored as two ints rather than a Point
     * object.
     */
    public ContextMenuParams(Browser browser, MediaType mediaType, int locationX, int locationY,
                     String linkURL, String linkText, String srcURL, boolean imageBlocked, String pageURL,
                     String frameURL, long frameId, String selectionText, String misspelledWord, String frameCharset) {
        this.browser = browser;
        this.mediaType = mediaType;
        this.locationX = locationX;
        this.locationY = locationY;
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

    /**
     * Returns Browser's instance that invoked this ContextMenuHandler.
     *
     * @return Browser's instance.
     */
    public final Browser getBrowser() {
        return browser;
    }

    /**
     * Returns the media type which is used to specify that region is under cursor in context menu.
     *
     * @return media type.
     */
    public final MediaType getMediaType() {
        return mediaType;
    }

    /**
     * Returns the position on the screen relatively to the browser view at which context menu should appear.
     *
     * @return location.
     */
    public final Point getLocation() {
        // A new Point is built on every call, so changing the result has no effect on this object.
        return new Point(locationX, locationY);
    }

    /**
     * Returns the URL which is associated with element under cursor in context menu.
     * This value is not-empty if the element under cursor is associated with specific link.
     *
     * @return link to element which is under cursor.
     */
    public final String getLinkURL() {
        return linkURL;
    }

    /**
     * Returns the text of HTML-element which is under cursor in context menu. If a particular element doesn't has
     * specific link which leads to some source, so the text of this element is returned.
     * If selection non-empty then selected text is returned.
     *
     * @return element text which is under cursor or selected text.
     */
    public final String getLinkText() {
        return linkText;
    }

    /**
     * Returns the original source URL for the context node. If source can't be obtained then <code>null</code> is returned.
     *
     * @return source
     */
    public final String getSrcURL() {
        return srcURL;
    }

    /**
     * Returns a value indicating whether image is blocked or not. <code>true</code> if media type is {@link MediaType#IMAGE}
     * and image is blocked, otherwise if image is not blocked <code>false</code>.
     *
     * @return <code>true</code> if image is blocked, otherwise it returns <code>false</code>.
     */
    public final boolean isImageBlocked() {
        return imageBlocked;
    }

    /**
     * Returns the page URL.
     *
     * @return page URL.
     */
    public final String getPageURL() {
        return pageURL;
    }

    /**
     * Returns the frame URL.
     *
     * @return frame URL.
     */
    public final String getFrameURL() {
        return frameURL;
    }

    /**
     * Returns the frame identifier.
     *
     * @return frame identifier.
     */
    public final long getFrameId() {
        return frameId;
    }

    /**
     * Returns the text that is currently selected.
     * <p>
     * It can be regular selection or text of input element.
     * </p>
     *
     * @return selected text.
     */
    public final String getSelectionText() {
        return selectionText;
    }

    /**
     * Returns misspelled word if text is misspelled, otherwise it returns empty string.
     *
     * @return misspelled word.
     */
    public final String getMisspelledWord() {
        return misspelledWord;
    }

    /**
     * Returns the character encoding of the frame on which the menu was invoked.
     *
     * @return frame charset.
     */
    public final String getFrameCharset() {
        return frameCharset;
    }

    @Override
    public final String toString() {
        return "ContextMenuParams{" +
                "mediaType=" + mediaType +
                ", x=" + locationX +
                ", y=" + locationY +
                ", linkURL='" + linkURL + '\'' +
                ", linkText='" + linkText + '\'' +
                ", srcURL='" + srcURL + '\'' +
                ", isImageBlocked=" + imageBlocked +
                ", pageURL='" + pageURL + '\'' +
                ", frameURL='" + frameURL + '\'' +
                ", frameId=" + frameId +
                ", selectionText='" + selectionText + '\'' +
                ", misspelledWord='" + misspelledWord + '\'' +
                ", frameCharset='" + frameCharset + '\'' +
                '}';
    }
}
