/*
 * Carries a text search request, keyed by requestId, plus the search text and three switches
 * (forward, matchCase, findNext); the uid-only constructor builds an empty message and the full
 * one sets every field once.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Starts a text search; the engine answers with an OnSearchCompleteMessage of the same requestId.
 */
public class FindTextMessage extends DataMessage {
    @MessageField
    private int requestId;
    @MessageField
    private String searchText;
    @MessageField
    private boolean forward;
    @MessageField
    private boolean matchCase;
    @MessageField
    private boolean findNext;

    /**
     * Leaves requestId at 0, searchText null and forward, matchCase and findNext all false.
     */
    public FindTextMessage(int uid) {
        super(uid);
    }

    public FindTextMessage(int uid, int requestId, String searchText, boolean forward,
                           boolean matchCase, boolean findNext) {
        super(uid);
        this.requestId = requestId;
        this.searchText = searchText;
        this.forward = forward;
        this.matchCase = matchCase;
        this.findNext = findNext;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isForward() {
        return forward;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    @Override
    public String toString() {
        // searchText is wrapped in single quotes, so an empty search prints as searchText='' and a
        // null one as searchText='null'.
        return "FindTextMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", requestId=" + requestId +
               ", searchText='" + searchText + '\'' +
               ", forward=" + forward +
               ", matchCase=" + matchCase +
               ", findNext=" + findNext +
               '}';
    }
}
