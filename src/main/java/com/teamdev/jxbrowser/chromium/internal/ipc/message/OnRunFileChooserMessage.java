/*
 * Data message for a file chooser: a mode code, a title, a default file name, accepted types and
 * selected files. The plural-named acceptTypes and selectedFiles are each one String.
 * selectedFiles is the only field with a setter, so it is the one value that can change on an
 * instance once built.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnRunFileChooserMessage extends DataMessage {
    @MessageField
    private int mode;
    @MessageField
    private String title;
    @MessageField
    private String defaultFileName;
    @MessageField
    private String acceptTypes;
    /**
     * Starts null or as passed to the constructor; setSelectedFiles overwrites it on this same
     * instance.
     */
    @MessageField
    private String selectedFiles;

    public OnRunFileChooserMessage(int uid) {
        super(uid);
    }

    /**
     * Four Strings in a row after mode; swapping them still compiles.
     */
    public OnRunFileChooserMessage(int uid, int mode, String title, String defaultFileName, String acceptTypes,
                                   String selectedFiles) {
        super(uid);
        this.mode = mode;
        this.title = title;
        this.defaultFileName = defaultFileName;
        this.acceptTypes = acceptTypes;
        this.selectedFiles = selectedFiles;
    }

    public int getMode() {
        return mode;
    }

    public String getTitle() {
        return title;
    }

    public String getDefaultFileName() {
        return defaultFileName;
    }

    public String getAcceptTypes() {
        return acceptTypes;
    }

    public String getSelectedFiles() {
        return selectedFiles;
    }

    public void setSelectedFiles(String selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    /**
     * All four strings print in single quotes, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "OnRunFileChooserMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", mode=" + mode +
               ", title='" + title + '\'' +
               ", defaultFileName='" + defaultFileName + '\'' +
               ", acceptTypes='" + acceptTypes + '\'' +
               ", selectedFiles='" + selectedFiles + '\'' +
               '}';
    }
}
