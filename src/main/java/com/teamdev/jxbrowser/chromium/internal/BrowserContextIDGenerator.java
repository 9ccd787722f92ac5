package com.teamdev.jxbrowser.chromium.internal;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out browser context ids; -1 stays reserved for the default context.
 */
public final class BrowserContextIDGenerator {

    private static final AtomicInteger counter = new AtomicInteger();

    public static int generate() {
        int id;
        do {
            // Ids start at 1. The loop only matters after the counter wraps past Integer.MAX_VALUE
            // into negative numbers, where -1 is skipped.
            id = counter.incrementAndGet();
        } while (id == -1);
        return id;
    }
}
