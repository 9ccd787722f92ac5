package com.teamdev.jxbrowser.chromium.internal.ipc;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids for the browser channels Java asks the remote process to open.
 */
public final class ChannelIDGenerator {

    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * Starts at 1 and is shared by every channel this process asks for.
     */
    public static int generate() {
        return counter.incrementAndGet();
    }
}
