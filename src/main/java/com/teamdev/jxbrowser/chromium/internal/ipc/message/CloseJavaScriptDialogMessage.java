/*
 * Carries the answer to one JavaScript dialog, picked out by dialogId: result holds the boolean
 * outcome and userInput any text that was entered. The uid-only constructor leaves result false
 * and userInput null, and toString prints a null userInput as null between quotes.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Closes a JavaScript dialog the engine asked for, with the user's answer.
 */
public class CloseJavaScriptDialogMessage extends DataMessage {
    @MessageField
    private int dialogId;
    @MessageField
    private boolean result;
    @MessageField
    private String userInput;

    public CloseJavaScriptDialogMessage(int uid) {
        super(uid);
    }

    public CloseJavaScriptDialogMessage(int uid, int dialogId, boolean result, String userInput) {
        super(uid);
        this.dialogId = dialogId;
        this.result = result;
        this.userInput = userInput;
    }

    public boolean getResult() {
        return result;
    }

    public String getUserInput() {
        return userInput;
    }

    @Override
    public String toString() {
        return "CloseJavaScriptDialogMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", dialogId=" + dialogId +
               ", result=" + result +
               ", userInput='" + userInput + '\'' +
               '}';
    }
}
