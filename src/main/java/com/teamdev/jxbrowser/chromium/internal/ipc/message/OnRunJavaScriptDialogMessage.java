/*
 * Carries one dialog request as @MessageField data: a dialog id, an int message type, the message
 * text, the origin URL, the default prompt text and a reload flag. The full constructor sets all
 * six fields, and the getters return them as stored. There is no setter, so nothing here changes
 * the message after construction.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks to show a JavaScript dialog; answered by CloseJavaScriptDialogMessage.
 */
public class OnRunJavaScriptDialogMessage extends DataMessage {
    /**
     * Read through getDialogID, whose spelling differs from the field name.
     */
    @MessageField
    private int dialogId;
    @MessageField
    private int messageType;
    @MessageField
    private String messageText;
    @MessageField
    private String originURL;
    /**
     * Stored exactly as given, null included.
     */
    @MessageField
    private String defaultPromptText;
    @MessageField
    private boolean isReload;

    /**
     * Leaves dialogId and messageType 0, the texts null and isReload false.
     */
    public OnRunJavaScriptDialogMessage(int uid) {
        super(uid);
    }

    public OnRunJavaScriptDialogMessage(int uid, int dialogId, int messageType, String messageText,
                                        String originURL, String defaultPromptText,
                                        boolean isReload) {
        super(uid);
        this.dialogId = dialogId;
        this.messageType = messageType;
        this.messageText = messageText;
        this.originURL = originURL;
        this.defaultPromptText = defaultPromptText;
        this.isReload = isReload;
    }

    public int getDialogID() {
        return dialogId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getOriginURL() {
        return originURL;
    }

    public String getDefaultPromptText() {
        return defaultPromptText;
    }

    public boolean isReload() {
        return isReload;
    }

    @Override
    public String toString() {
        // Each String is quoted, so a null prompt text prints as defaultPromptText='null'.
        return "OnRunJavaScriptDialogMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", dialogId=" + dialogId +
               ", messageType=" + messageType +
               ", messageText='" + messageText + '\'' +
               ", originURL='" + originURL + '\'' +
               ", defaultPromptText='" + defaultPromptText + '\'' +
               ", isReload=" + isReload +
               '}';
    }
}
