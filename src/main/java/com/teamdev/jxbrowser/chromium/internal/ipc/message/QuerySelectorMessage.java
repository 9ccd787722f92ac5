/*
 * Has the same request shape as QuerySelectorAllMessage, except that the result is a single long
 * pointer value, so only one node fits in resultNodePtr.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Represents message to find the first node matching the given selectors.
 */
public class QuerySelectorMessage extends DataMessage {
    @MessageField
    private long nodePtr;
    @MessageField
    private String selectors;
    @MessageField
    private long resultNodePtr;

    /**
     * With only a uid, nodePtr and resultNodePtr are both 0 and selectors is null. A reader of
     * resultNodePtr cannot tell this apart from a built message whose result is 0.
     */
    public QuerySelectorMessage(int uid) {
        super(uid);
    }

    public QuerySelectorMessage(int uid, long nodePtr, String selectors, long resultNodePtr) {
        super(uid);
        this.nodePtr = nodePtr;
        this.selectors = selectors;
        this.resultNodePtr = resultNodePtr;
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public String getSelectors() {
        return selectors;
    }

    public long getResultNodePtr() {
        return resultNodePtr;
    }

    @Override
    public String toString() {
        return "QuerySelectorMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", nodePtr=" + nodePtr +
               ", selectors='" + selectors + '\'' +
               ", resultNodePtr=" + resultNodePtr +
               '}';
    }
}
