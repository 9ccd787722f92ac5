/*
 * Holds six immutable integer margins (header, footer, top, left, right and bottom) and rejects
 * any negative value when it is constructed.
 */
package com.teamdev.jxbrowser.chromium;

public class PageMargins {
    private final int header;
    private final int footer;
    private final int top;
    private final int left;
    private final int right;
    private final int bottom;

    /**
     * The values are checked in parameter order and the first negative one throws. For example,
     * (0, 0, -1, -2, 0, 0) reports 'top', not 'left'. Zero is accepted for every margin.
     */
    public PageMargins(int header, int footer, int top, int left, int right, int bottom) {
        if (header < 0) {
            throw new IllegalArgumentException("The 'header' parameter must be >= 0");
        }
        if (footer < 0) {
            throw new IllegalArgumentException("The 'footer' parameter must be >= 0");
        }
        if (top < 0) {
            throw new IllegalArgumentException("The 'top' parameter must be >= 0");
        }
        if (left < 0) {
            throw new IllegalArgumentException("The 'left' parameter must be >= 0");
        }
        if (right < 0) {
            throw new IllegalArgumentException("The 'right' parameter must be >= 0");
        }
        if (bottom < 0) {
            throw new IllegalArgumentException("The 'bottom' parameter must be >= 0");
        }
        this.header = header;
        this.footer = footer;
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }

    public int getHeader() {
        return header;
    }

    public int getFooter() {
        return footer;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
