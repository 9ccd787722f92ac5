/*
 * Carries a parent node, a child node, a reference node and a boolean result, with every node
 * given as a long pointer value. It has the same layout as RemoveChildNodeMessage plus refNodePtr.
 * The constructor fixes all four fields, and only getters follow.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Represents message to replace a child node of the current Element.
 */
public class ReplaceChildNodeMessage extends DataMessage {
    @MessageField
    private long nodePtr;
    @MessageField
    private long childNodePtr;
    @MessageField
    private long refNodePtr;
    @MessageField
    private boolean result;

    /**
     * All three pointers start at 0 and result starts at false.
     */
    public ReplaceChildNodeMessage(int uid) {
        super(uid);
    }

    public ReplaceChildNodeMessage(int uid, long nodePtr, long childNodePtr, long refNodePtr, boolean result) {
        super(uid);
        this.nodePtr = nodePtr;
        this.childNodePtr = childNodePtr;
        this.refNodePtr = refNodePtr;
        this.result = result;
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public long getChildNodePtr() {
        return childNodePtr;
    }

    public long getRefNodePtr() {
        return refNodePtr;
    }

    public boolean getResult() {
        return result;
    }

    /**
     * The pointers print in decimal in field order: node, child, reference.
     */
    @Override
    public String toString() {
        return "ReplaceChildNodeMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", nodePtr=" + nodePtr +
               ", childNodePtr=" + childNodePtr +
               ", refNodePtr=" + refNodePtr +
               ", result=" + result +
               '}';
    }
}
