/*
 * Carries three node pointers and a boolean result: the parent, the node to insert, and the node
 * to insert before. They go on the wire as three longs and one byte, in that order. The same class
 * serves as request and reply, matched by uid.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Inserts a node before a child of the parent; the reply tells whether it succeeded.
 */
public class InsertChildNodeMessage extends DataMessage {
    @MessageField
    private long parentPtr;
    @MessageField
    private long nodePtr;
    @MessageField
    private long beforeNodePtr;
    /**
     * One byte on the wire via writeBoolean; readBoolean reads back true for any nonzero byte.
     */
    @MessageField
    private boolean result;

    public InsertChildNodeMessage(int uid) {
        super(uid);
    }

    /**
     * No constructor takes only the pointers, so a sender passes some result value too. It is sent
     * anyway, since every annotated field is written.
     */
    public InsertChildNodeMessage(int uid, long parentPtr, long nodePtr, long beforeNodePtr,
                                  boolean result) {
        super(uid);
        this.parentPtr = parentPtr;
        this.nodePtr = nodePtr;
        this.beforeNodePtr = beforeNodePtr;
        this.result = result;
    }

    public long getParentPtr() {
        return parentPtr;
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public long getBeforeNodePtr() {
        return beforeNodePtr;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "InsertChildNodeMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", parentPtr=" + parentPtr +
               ", nodePtr=" + nodePtr +
               ", beforeNodePtr=" + beforeNodePtr +
               ", result=" + result +
               '}';
    }
}
