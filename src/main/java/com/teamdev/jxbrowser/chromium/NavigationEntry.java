/*
 * Holds one immutable navigation history entry: the current and original URL, title, timestamp,
 * HTTP status code and a page type. PageType turns an integer code into a constant.
 */
package com.teamdev.jxbrowser.chromium;

public final class NavigationEntry {
    private final String url;
    private final String title;
    private final long timestamp;
    private final PageType pageType;
    private final int httpStatusCode;
    private final String originalUrl;

    /**
     * No argument is checked, so nulls are stored as given.
     */
    public NavigationEntry(String url, String title, long timestamp, PageType pageType, int httpStatusCode,
                           String originalUrl) {
        this.url = url;
        this.title = title;
        this.timestamp = timestamp;
        this.pageType = pageType;
        this.httpStatusCode = httpStatusCode;
        this.originalUrl = originalUrl;
    }

    public final PageType getPageType() {
        return pageType;
    }

    public final String getURL() {
        return url;
    }

    public final String getTitle() {
        return title;
    }

    public final String getOriginalURL() {
        return originalUrl;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final int getHTTPStatusCode() {
        return httpStatusCode;
    }

    public enum PageType {
        PAGE_TYPE_NORMAL(0),
        PAGE_TYPE_ERROR(1),
        PAGE_TYPE_INTERSTITIAL(2)
        ;

        private final int value;

        PageType(int value) {
            this.value = value;
        }

        /**
         * Overloads the generated valueOf(String) with a linear scan over the codes. For example,
         * 2 returns PAGE_TYPE_INTERSTITIAL, while 3 or -1 throws IllegalArgumentException.
         */
        public static PageType valueOf(int value) {
            for (PageType pageType : PageType.values()) {
                if (pageType.value == value) {
                    return pageType;
                }
            }
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }
}
