/*
 * Carries the user's answer to an authentication prompt. The dialog and browser-context ids pick
 * out the prompt, cancel says whether the user declined, and username and password hold what was
 * entered. The six-argument constructor sets every field, and the uid-only constructor leaves both
 * ids 0, cancel false and both strings null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Answers an authentication dialog the engine asked for.
 */
public class CloseAuthDialogMessage extends DataMessage {
    @MessageField
    private int browserContextId;
    @MessageField
    private int dialogId;
    @MessageField
    private boolean cancel;
    /**
     * When this was never set, toString prints the four letters null between quotes, the same as a
     * literal string "null" would look.
     */
    @MessageField
    private String username;
    @MessageField
    private String password;

    public CloseAuthDialogMessage(int uid) {
        super(uid);
    }

    public CloseAuthDialogMessage(int uid, int browserContextId, int dialogId, boolean cancel,
                                  String username, String password) {
        super(uid);
        this.browserContextId = browserContextId;
        this.dialogId = dialogId;
        this.cancel = cancel;
        this.username = username;
        this.password = password;
    }

    public int getDialogID() {
        return dialogId;
    }

    public boolean isCancel() {
        return cancel;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "CloseAuthDialogMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", browserContextId=" + browserContextId +
               ", dialogId=" + dialogId +
               ", cancel=" + cancel +
               ", username='" + username + '\'' +
               ", password='" + password + '\'' +
               '}';
    }
}
