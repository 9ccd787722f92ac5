package com.teamdev.jxbrowser.chromium;

/**
 * The content type of a POST body.
 */
public enum PostDataContentType {
    PLAIN_TEXT,
    FORM_URL_ENCODED,
    MULTIPART_FORM_DATA
}
