/*
 * Holds a mutable plain-text POST body. getContentType always returns PLAIN_TEXT, and a null value
 * is accepted.
 */
package com.teamdev.jxbrowser.chromium;

public class RawData implements PostData {
    private String data;

    public RawData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public PostDataContentType getContentType() {
        return PostDataContentType.PLAIN_TEXT;
    }
}
