/*
 * Pairs a node, given as a long pointer value, with a selectors string, plus a result field that
 * holds the matches as one String rather than as pointer values. The full constructor sets all
 * three together, and they are read back through getters.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Represents message to find all nodes matching the given selectors.
 */
public class QuerySelectorAllMessage extends DataMessage {
    @MessageField
    private long nodePtr;
    @MessageField
    private String selectors;
    @MessageField
    private String resultNodes;

    /**
     * nodePtr stays 0 and both strings stay null.
     */
    public QuerySelectorAllMessage(int uid) {
        super(uid);
    }

    public QuerySelectorAllMessage(int uid, long nodePtr, String selectors, String resultNodes) {
        super(uid);
        this.nodePtr = nodePtr;
        this.selectors = selectors;
        this.resultNodes = resultNodes;
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public String getSelectors() {
        return selectors;
    }

    public String getResultNodes() {
        return resultNodes;
    }

    /**
     * Both strings are quoted and the pointer prints in decimal.
     */
    @Override
    public String toString() {
        return "QuerySelectorAllMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", nodePtr=" + nodePtr +
               ", selectors='" + selectors + '\'' +
               ", resultNodes='" + resultNodes + '\'' +
               '}';
    }
}
