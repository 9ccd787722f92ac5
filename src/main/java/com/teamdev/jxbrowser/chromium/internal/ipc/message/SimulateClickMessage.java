/*
 * Targets one DOM node by its long pointer value for a simulated click, and no other data is sent.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Represents message to simulate click on DOM element.
 */
public class SimulateClickMessage extends DataMessage {
    @MessageField
    private long nodePtr;

    /**
     * nodePtr stays 0 when only the uid is given.
     */
    public SimulateClickMessage(int uid) {
        super(uid);
    }

    public SimulateClickMessage(int uid, long nodePtr) {
        super(uid);
        this.nodePtr = nodePtr;
    }

    public long getNodePtr() {
        return nodePtr;
    }

    /**
     * The pointer prints in decimal.
     */
    @Override
    public String toString() {
        return "SimulateClickMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", nodePtr=" + nodePtr +
               '}';
    }
}
