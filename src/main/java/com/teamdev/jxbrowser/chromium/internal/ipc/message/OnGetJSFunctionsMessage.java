package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the names of the registered browser functions; sent back with the names set.
 */
public class OnGetJSFunctionsMessage extends DataMessage {
    /**
     * Null until setFunctionNames is called; all names travel in this one String.
     */
    @MessageField
    private String functionNames;

    public OnGetJSFunctionsMessage(int uid) {
        super(uid);
    }

    public String getFunctionNames() {
        return functionNames;
    }

    /**
     * Overwrites any earlier value.
     */
    public void setFunctionNames(String functionNames) {
        this.functionNames = functionNames;
    }

    @Override
    public String toString() {
        return "OnGetJSFunctionsMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", functionNames='" + functionNames + '\'' +
               '}';
    }
}
