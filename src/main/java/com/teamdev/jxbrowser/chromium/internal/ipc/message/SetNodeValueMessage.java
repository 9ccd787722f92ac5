/*
 * Asks that a node, given as a long pointer value, take a new nodeValue string. nodeValue is
 * declared before nodePtr, and the constructor takes them in that order.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Represents message to set Element nodeValue.
 */
public class SetNodeValueMessage extends DataMessage {
    @MessageField
    private String nodeValue;
    @MessageField
    private long nodePtr;

    public SetNodeValueMessage(int uid) {
        super(uid);
    }

    public SetNodeValueMessage(int uid, String nodeValue, long nodePtr) {
        super(uid);
        this.nodeValue = nodeValue;
        this.nodePtr = nodePtr;
    }

    public String getNodeValue() {
        return nodeValue;
    }

    public long getNodePtr() {
        return nodePtr;
    }

    /**
     * nodeValue prints without quotes, so a null value shows as nodeValue=null, the same as the
     * text null.
     */
    @Override
    public String toString() {
        return "SetNodeValueMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", nodeValue=" + nodeValue +
               ", nodePtr=" + nodePtr +
               '}';
    }
}
