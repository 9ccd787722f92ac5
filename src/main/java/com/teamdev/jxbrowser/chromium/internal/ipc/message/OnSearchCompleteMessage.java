/*
 * Data message reporting a finished search for one request id: the current match and the number of
 * matches. All three are ints set at construction and never changed here.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnSearchCompleteMessage extends DataMessage {
    @MessageField
    private int requestId;
    /**
     * No check ties currentMatch to numberOfMatches; both are stored as given.
     */
    @MessageField
    private int currentMatch;
    @MessageField
    private int numberOfMatches;

    public OnSearchCompleteMessage(int uid) {
        super(uid);
    }

    /**
     * Three ints after uid, in the order requestId, currentMatch, numberOfMatches; swapping them
     * still compiles.
     */
    public OnSearchCompleteMessage(int uid, int requestId, int currentMatch, int numberOfMatches) {
        super(uid);
        this.requestId = requestId;
        this.currentMatch = currentMatch;
        this.numberOfMatches = numberOfMatches;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getCurrentMatch() {
        return currentMatch;
    }

    public int getNumberOfMatches() {
        return numberOfMatches;
    }

    @Override
    public String toString() {
        return "OnSearchCompleteMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", requestId=" + requestId +
               ", currentMatch=" + currentMatch +
               ", numberOfMatches=" + numberOfMatches +
               '}';
    }
}
