/*
 * Asks for one DOM node to be appended under another and carries back whether that worked. Both
 * nodes are named by native pointer values held as longs. One class serves as both request and
 * reply. The uid-only constructor leaves both pointers 0 and result false, and the full
 * constructor stores all three values exactly as given.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Appends a child node to the parent; the reply tells whether it succeeded.
 */
public class AppendChildNodeMessage extends DataMessage {
    @MessageField
    private long parentPtr;
    @MessageField
    private long childPtr;
    @MessageField
    private boolean result;

    public AppendChildNodeMessage(int uid) {
        super(uid);
    }

    public AppendChildNodeMessage(int uid, long parentPtr, long childPtr, boolean result) {
        super(uid);
        this.parentPtr = parentPtr;
        this.childPtr = childPtr;
        this.result = result;
    }

    public long getParentPtr() {
        return parentPtr;
    }

    public long getChildPtr() {
        return childPtr;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "AppendChildNodeMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", parentPtr=" + parentPtr +
               ", childPtr=" + childPtr +
               ", result=" + result +
               '}';
    }
}
