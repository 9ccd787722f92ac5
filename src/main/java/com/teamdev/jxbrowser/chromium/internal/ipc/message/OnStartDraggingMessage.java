/*
 * Carries the data of a drag start as one message: a URL and its title, plain text, HTML with its
 * base URL, a file description file name and an int drag operation mask, each marked with
 * @MessageField. The full constructor fills every field at once, and the getters only read them
 * back. No setter exists, so the values stay fixed once the message is built.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnStartDraggingMessage extends DataMessage {
    @MessageField
    private String url;
    @MessageField
    private String urlTitle;
    @MessageField
    private String text;
    @MessageField
    private String html;
    @MessageField
    private String htmlBaseURL;
    @MessageField
    private String fileDescriptionFileName;
    @MessageField
    private int dragOperationMask;

    /**
     * Sets only the uid through the superclass, so every string field stays null and
     * dragOperationMask stays 0.
     */
    public OnStartDraggingMessage(int uid) {
        super(uid);
    }

    public OnStartDraggingMessage(int uid, String url, String urlTitle, String text, String html, String htmlBaseURL,
                                  String fileDescriptionFileName, int dragOperationMask) {
        super(uid);
        this.url = url;
        this.urlTitle = urlTitle;
        this.text = text;
        this.html = html;
        this.htmlBaseURL = htmlBaseURL;
        this.fileDescriptionFileName = fileDescriptionFileName;
        this.dragOperationMask = dragOperationMask;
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

    public String getFileDescriptionFileName() {
        return fileDescriptionFileName;
    }

    public int getDragOperationMask() {
        return dragOperationMask;
    }

    /**
     * Strings are wrapped in single quotes and a null is printed as the word null, so a null url
     * yields url='null'. The mask prints in decimal, so 5 shows as dragOperationMask=5.
     */
    @Override
    public String toString() {
        return "OnStartDraggingMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", url='" + url + '\'' +
               ", urlTitle='" + urlTitle + '\'' +
               ", text='" + text + '\'' +
               ", html='" + html + '\'' +
               ", htmlBaseURL='" + htmlBaseURL + '\'' +
               ", fileDescriptionFileName='" + fileDescriptionFileName + '\'' +
               ", dragOperationMask=" + dragOperationMask +
               '}';
    }
}
