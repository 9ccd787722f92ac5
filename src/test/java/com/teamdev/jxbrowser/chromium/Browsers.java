/*
 * Helpers for the tests: create points the library at a chromium folder under the current working
 * directory before each creation. loadAndWait wraps any load in a temporary listener, so it
 * returns only once the main frame has finished or any frame has failed, and fails after 20
 * seconds.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test support: creates browsers against the engine stand-in (extracted under the test run's
 * working directory) and waits for loads.
 */
public final class Browsers {

    private Browsers() {
    }

    public static Browser create() {
        // Resolved against the working directory each time, before the factory creates the
        // browser.
        BrowserPreferences.setChromiumDir(new File("chromium").getAbsolutePath());
        return BrowserFactory.create();
    }

    /**
     * Runs the load and waits until the main frame finishes or fails loading.
     */
    public static void loadAndWait(Browser browser, Runnable load) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        LoadAdapter listener = new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(FinishLoadingEvent event) {
                // Sub-frame finishes are ignored, so a page with iframes does not count as loaded
                // early.
                if (event.isMainFrame()) {
                    latch.countDown();
                }
            }

            @Override
            public void onFailLoadingFrame(FailLoadingEvent event) {
                // Any frame failing releases the wait, sub-frames included.
                latch.countDown();
            }
        };
        // Added before the load starts, so a load that finishes at once is not missed.
        browser.addLoadListener(listener);
        try {
            load.run();
            if (!latch.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("The load did not finish");
            }
        } finally {
            // Removed even after a timeout, so listeners do not pile up across loads on one
            // browser.
            browser.removeLoadListener(listener);
        }
    }

    public static void loadHTMLAndWait(final Browser browser, final String html)
            throws InterruptedException {
        loadAndWait(browser, new Runnable() {
            public void run() {
                browser.loadHTML(html);
            }
        });
    }
}
