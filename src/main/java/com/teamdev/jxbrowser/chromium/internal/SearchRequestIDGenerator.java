package com.teamdev.jxbrowser.chromium.internal;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out the ids that match a find request to its OnSearchComplete answer.
 */
public final class SearchRequestIDGenerator {

    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * Starts at 1, is shared by all browsers, and wraps negative after Integer.MAX_VALUE.
     */
    public static int generate() {
        return counter.incrementAndGet();
    }
}
