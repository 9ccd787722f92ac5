/*
 * Callback through which a finished search hands over its SearchResult.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.SearchResult;

public interface SearchCompleteCallback {
  void searchComplete(SearchResult searchResult);
}
