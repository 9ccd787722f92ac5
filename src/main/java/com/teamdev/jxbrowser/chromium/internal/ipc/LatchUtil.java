/*
 * Blocks on a CountDownLatch for a bounded time and turns both a timeout and an interruption into
 * the caller's prebuilt RuntimeException, so callers deal with a single failure type.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Internal. Do not use.
 */
public final class LatchUtil {

    /**
     * Default bound of 300 seconds (5 × 60), used by the two-argument overload.
     */
    public static final int WAIT_SECONDS = 5 * 60;

    public static void await(CountDownLatch latch, RuntimeException exception) {
        await(latch, exception, WAIT_SECONDS);
    }

    public static void await(CountDownLatch latch,
                             RuntimeException exception,
                             int waitSeconds) {
        try {
            // await returns false when the time runs out before the count reaches zero.
            if (!latch.await(waitSeconds, TimeUnit.SECONDS)) {
                throw exception;
            }
        } catch (InterruptedException ex) {
            // The wait did not complete either.
            Thread.currentThread().interrupt();
            throw exception;
        }
    }
}
