/*
 * Names a parent node and the child to remove, both as long pointer values, and carries a boolean
 * result for the removal. The full constructor sets all three, and nothing changes them
 * afterwards.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Represents message to remove a child node of the current Element.
 */
public class RemoveChildNodeMessage extends DataMessage {
    @MessageField
    private long nodePtr;
    @MessageField
    private long childNodePtr;
    @MessageField
    private boolean result;

    /**
     * result starts false and both pointers start at 0.
     */
    public RemoveChildNodeMessage(int uid) {
        super(uid);
    }

    public RemoveChildNodeMessage(int uid, long nodePtr, long childNodePtr, boolean result) {
        super(uid);
        this.nodePtr = nodePtr;
        this.childNodePtr = childNodePtr;
        this.result = result;
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public long getChildNodePtr() {
        return childNodePtr;
    }

    /**
     * Returns the flag as it was given to the constructor, or false when none was given.
     */
    public boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "RemoveChildNodeMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", nodePtr=" + nodePtr +
               ", childNodePtr=" + childNodePtr +
               ", result=" + result +
               '}';
    }
}
