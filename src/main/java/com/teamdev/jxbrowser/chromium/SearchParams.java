/*
 * Holds an immutable find-in-page request: non-null search text, whether case must match, and the
 * search direction.
 */
package com.teamdev.jxbrowser.chromium;

public final class SearchParams {
    private final String searchText;
    private final boolean forward;
    private final boolean matchCase;

    public SearchParams(String searchText) {
        // Defaults to case-insensitive forward search. Note that the parameter order is text,
        // matchCase, forward.
        this(searchText, false, true);
    }

    public SearchParams(String searchText, boolean matchCase, boolean forward) {
        if (searchText == null) {
            throw new IllegalArgumentException("The searchText parameter cannot be null");
        }
        this.searchText = searchText;
        this.matchCase = matchCase;
        this.forward = forward;
    }

    public final String getSearchText() {
        return searchText;
    }

    public final boolean isForward() {
        return forward;
    }

    public final boolean isMatchCase() {
        return matchCase;
    }
}
