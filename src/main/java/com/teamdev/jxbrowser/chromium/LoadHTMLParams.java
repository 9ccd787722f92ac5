package com.teamdev.jxbrowser.chromium;

/**
 * HTML to load, its text encoding and the base URL its relative links resolve against.
 */
public final class LoadHTMLParams {
    private final String html;
    private final String textEncoding;
    private final String baseURL;

    /**
     * Stored unchecked, in the order html, encoding, base URL; LoadDataParams puts the MIME type
     * second.
     */
    public LoadHTMLParams(String html, String textEncoding, String baseURL) {
        this.html = html;
        this.textEncoding = textEncoding;
        this.baseURL = baseURL;
    }

    public String getHTML() {
        return html;
    }

    public String getTextEncoding() {
        return textEncoding;
    }

    public String getBaseURL() {
        return baseURL;
    }
}
