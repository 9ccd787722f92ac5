/*
 * Sends a script to run in one frame, and brings the outcome back as a flat set of type flags and
 * typed value slots rather than as one object. Three constructors build a request from frameId and
 * the script, optionally with returnResult, and the longest constructor also fills every result
 * field. A reader checks the is* flags first and then reads the matching slot: stringValue for
 * isString, booleanValue for isBoolean, numberValue for isNumber and integerValue for isInteger.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Runs JavaScript in a frame; with returnResult the reply carries the result value.
 */
public class ExecuteJavaScriptMessage extends DataMessage {
    @MessageField
    private long frameId;
    @MessageField
    private String javaScript;
    /**
     * False unless it is set by the four-argument or the seventeen-argument constructor.
     */
    @MessageField
    private boolean returnResult;
    /**
     * Each type flag is stored exactly as passed, with no check against the other flags or against
     * the value slots.
     */
    @MessageField
    private boolean isUndefined;
    @MessageField
    private boolean isObject;
    @MessageField
    private boolean isNull;
    @MessageField
    private boolean isString;
    @MessageField
    private String stringValue;
    @MessageField
    private boolean isBoolean;
    @MessageField
    private boolean booleanValue;
    @MessageField
    private boolean isNumber;
    /**
     * Read only when isNumber is set. When every flag is false, this slot and integerValue both
     * read 0, which cannot be told apart from a real zero result.
     */
    @MessageField
    private double numberValue;
    @MessageField
    private boolean isInteger;
    @MessageField
    private int integerValue;
    /**
     * isTrue and isFalse are kept apart from isBoolean and booleanValue, and this class never
     * derives one pair from the other.
     */
    @MessageField
    private boolean isTrue;
    @MessageField
    private boolean isFalse;

    public ExecuteJavaScriptMessage(int uid) {
        super(uid);
    }

    /**
     * returnResult stays false, and every result flag and slot keeps its default value of false,
     * null or 0.
     */
    public ExecuteJavaScriptMessage(int uid, long frameId, String javaScript) {
        super(uid);
        this.frameId = frameId;
        this.javaScript = javaScript;
    }

    public ExecuteJavaScriptMessage(int uid, long frameId, String javaScript, boolean returnResult) {
        super(uid);
        this.frameId = frameId;
        this.javaScript = javaScript;
        this.returnResult = returnResult;
    }

    /**
     * Seventeen positional arguments with long runs of booleans, so swapping two of them compiles
     * without error. After uid, the order follows the fields from frameId through isFalse.
     */
    public ExecuteJavaScriptMessage(int uid, long frameId, String javaScript, boolean returnResult,
                                    boolean isUndefined, boolean isObject, boolean isNull, boolean isString,
                                    String stringValue, boolean isBoolean, boolean booleanValue,
                                    boolean isNumber, double numberValue, boolean isInteger,
                                    int integerValue, boolean isTrue, boolean isFalse) {
        super(uid);
        this.frameId = frameId;
        this.javaScript = javaScript;
        this.returnResult = returnResult;
        this.isUndefined = isUndefined;
        this.isObject = isObject;
        this.isNull = isNull;
        this.isString = isString;
        this.stringValue = stringValue;
        this.isBoolean = isBoolean;
        this.booleanValue = booleanValue;
        this.isNumber = isNumber;
        this.numberValue = numberValue;
        this.isInteger = isInteger;
        this.integerValue = integerValue;
        this.isTrue = isTrue;
        this.isFalse = isFalse;
    }

    public long getFrameId() {
        return frameId;
    }

    public String getJavaScript() {
        return javaScript;
    }

    public boolean isReturnResult() {
        return returnResult;
    }

    public boolean isUndefined() {
        return isUndefined;
    }

    public boolean isObject() {
        return isObject;
    }

    public boolean isNull() {
        return isNull;
    }

    public boolean isString() {
        return isString;
    }

    public String getStringValue() {
        return stringValue;
    }

    public boolean isBoolean() {
        return isBoolean;
    }

    public boolean getBooleanValue() {
        return booleanValue;
    }

    public boolean isNumber() {
        return isNumber;
    }

    public double getNumberValue() {
        return numberValue;
    }

    public boolean isInteger() {
        return isInteger;
    }

    public int getIntegerValue() {
        return integerValue;
    }

    public boolean isTrue() {
        return isTrue;
    }

    public boolean isFalse() {
        return isFalse;
    }

    @Override
    public String toString() {
        // Prints all sixteen payload fields after type and uid, quoting javaScript and
        // stringValue, so a long script appears in full.
        return "ExecuteJavaScriptMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", frameId=" + frameId +
               ", javaScript='" + javaScript + '\'' +
               ", returnResult=" + returnResult +
               ", isUndefined=" + isUndefined +
               ", isObject=" + isObject +
               ", isNull=" + isNull +
               ", isString=" + isString +
               ", stringValue='" + stringValue + '\'' +
               ", isBoolean=" + isBoolean +
               ", booleanValue=" + booleanValue +
               ", isNumber=" + isNumber +
               ", numberValue=" + numberValue +
               ", isInteger=" + isInteger +
               ", integerValue=" + integerValue +
               ", isTrue=" + isTrue +
               ", isFalse=" + isFalse +
               '}';
    }
}
