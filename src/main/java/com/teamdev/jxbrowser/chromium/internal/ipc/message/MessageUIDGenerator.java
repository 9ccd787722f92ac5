package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out message uids, unique across the JVM.
 */
public class MessageUIDGenerator {

    private static final AtomicInteger counter = new AtomicInteger();

    public static int generate() {
        // The first uid is 1. After Integer.MAX_VALUE the counter wraps to negative values.
        return counter.incrementAndGet();
    }
}
