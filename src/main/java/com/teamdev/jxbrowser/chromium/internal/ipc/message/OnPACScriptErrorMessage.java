/*
 * Data message reporting a PAC script error in a browser context, with the script line number and
 * the error text. All three values are set by a constructor and are only read afterwards.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnPACScriptErrorMessage extends DataMessage {
    @MessageField
    private int browserContextId;
    @MessageField
    private int lineNumber;
    @MessageField
    private String errorText;

    public OnPACScriptErrorMessage(int uid) {
        super(uid);
    }

    /**
     * Arguments are copied as given; the uid-only constructor leaves the ids 0 and errorText null
     * instead.
     */
    public OnPACScriptErrorMessage(int uid, int browserContextId, int lineNumber, String errorText) {
        super(uid);
        this.browserContextId = browserContextId;
        this.lineNumber = lineNumber;
        this.errorText = errorText;
    }

    public int getBrowserContextId() {
        return browserContextId;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getErrorText() {
        return errorText;
    }

    /**
     * errorText prints without quotes, so a null value shows as null.
     */
    @Override
    public String toString() {
        return "OnPACScriptErrorMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", browserContextId=" + browserContextId +
               ", lineNumber=" + lineNumber +
               ", errorText=" + errorText +
               '}';
    }
}
