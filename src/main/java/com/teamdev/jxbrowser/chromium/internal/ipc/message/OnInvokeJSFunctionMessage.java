/*
 * Holds a function call as @MessageField strings. The name and arguments go out, and the return
 * value or error message is filled in afterwards through the two setters. The three-argument
 * constructor sets only name and args, so returnValue and errorMessage start null.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Calls a registered browser function; sent back with its return value or error.
 */
public class OnInvokeJSFunctionMessage extends DataMessage {
    @MessageField
    private String name;
    /**
     * Arguments travel as one String; this class does not split or parse them.
     */
    @MessageField
    private String args;
    @MessageField
    private String returnValue;
    @MessageField
    private String errorMessage;

    public OnInvokeJSFunctionMessage(int uid) {
        super(uid);
    }

    public OnInvokeJSFunctionMessage(int uid, String name, String args) {
        super(uid);
        this.name = name;
        this.args = args;
    }

    public String getName() {
        return name;
    }

    public String getArgs() {
        return args;
    }

    public String getReturnValue() {
        return returnValue;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Either setter may be called on its own; setting one does not clear the other.
     */
    public void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "OnInvokeJSFunctionMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", name='" + name + '\'' +
               ", args='" + args + '\'' +
               ", returnValue='" + returnValue + '\'' +
               ", errorMessage='" + errorMessage + '\'' +
               '}';
    }
}
