/*
 * Holds the result of a search: the index of the selected match and the total number of matches.
 * Neither value is checked at construction.
 */
package com.teamdev.jxbrowser.chromium;

public final class SearchResult {
    private final int selectedMatchIndex;
    private final int numberOfMatches;

    public SearchResult(int selectedMatchIndex, int numberOfMatches) {
        this.selectedMatchIndex = selectedMatchIndex;
        this.numberOfMatches = numberOfMatches;
    }

    public final int indexOfSelectedMatch() {
        return selectedMatchIndex;
    }

    public final int getNumberOfMatches() {
        return numberOfMatches;
    }
}
