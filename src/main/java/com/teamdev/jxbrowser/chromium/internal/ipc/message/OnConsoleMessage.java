/*
 * Carries one console entry as a level, a line number, the text and its source id. They go on the
 * wire in that order: two ints, then two length-prefixed UTF-8 strings.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Carries a message written to the page console.
 */
public class OnConsoleMessage extends DataMessage {
    /**
     * Passed through as a raw int; this class maps it to no named level.
     */
    @MessageField
    private int level;
    @MessageField
    private int lineNumber;
    @MessageField
    private String message;
    @MessageField
    private String sourceId;

    /**
     * Used by Message.read, which fills the four fields by reflection after construction; a sender
     * uses the five-argument constructor instead.
     */
    public OnConsoleMessage(int uid) {
        super(uid);
    }

    public OnConsoleMessage(int uid, int level, int lineNumber, String message, String sourceId) {
        super(uid);
        this.level = level;
        this.lineNumber = lineNumber;
        this.message = message;
        this.sourceId = sourceId;
    }

    public int getLevel() {
        return level;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getMessage() {
        return message;
    }

    public String getSourceId() {
        return sourceId;
    }

    @Override
    public String toString() {
        return "OnConsoleMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", level=" + level +
               ", lineNumber=" + lineNumber +
               ", message='" + message + '\'' +
               ", sourceId='" + sourceId + '\'' +
               '}';
    }
}
