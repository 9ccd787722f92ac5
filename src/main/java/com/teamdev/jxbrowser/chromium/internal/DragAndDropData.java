/*
 * An immutable holder for a drag-and-drop payload: a URL with its title, plain text, and HTML with
 * its base URL. Both factories fill every field they do not set with an empty string rather than
 * null. This lets DragAndDropSupport test whether a part is present with isEmpty().
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.net.URL;

public class DragAndDropData {

    private final String url;
    private final String urlTitle;
    private final String text;
    private final String html;
    private final String htmlBaseURL;

    public static DragAndDropData create(URL url) {
        return new DragAndDropData(url.toString(), "", "", "", "");
    }

    public static DragAndDropData create(String text) {
        return new DragAndDropData("", "", text, "", "");
    }

    /**
     * Values are stored as given. DragAndDropSupport calls isEmpty() on the URL, text and HTML, so
     * null values here would make those calls throw.
     */
    public DragAndDropData(String url, String urlTitle, String text, String html, String htmlBaseURL) {
        this.url = url;
        this.urlTitle = urlTitle;
        this.text = text;
        this.html = html;
        this.htmlBaseURL = htmlBaseURL;
    }

    public String getURL() {
        return url;
    }

    public String getURLTitle() {
        return urlTitle;
    }

    public String getText() {
        return text;
    }

    public String getHTML() {
        return html;
    }

    public String getHTMLBaseURL() {
        return htmlBaseURL;
    }
}
