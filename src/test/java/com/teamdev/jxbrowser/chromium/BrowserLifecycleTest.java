/*
 * Checks one browser from creation to disposal: it loads an inline page whose title must read
 * back, then after dispose both isDisposed and a dispose listener registered beforehand must
 * report it.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BrowserLifecycleTest {

    @Test
    public void createsLoadsAndDisposesBrowser() throws Exception {
        final Browser browser = Browsers.create();
        // Atomic because the listener's callback may run on a thread other than the test's.
        final AtomicBoolean disposed = new AtomicBoolean();
        browser.addDisposeListener(new DisposeListener() {
            public void onDisposed(DisposeEvent event) {
                disposed.set(true);
            }
        });
        Browsers.loadHTMLAndWait(browser, "<html><head><title>Hi</title></head><body>x</body></html>");
        assertEquals("Hi", browser.getTitle());
        browser.dispose();
        assertTrue(browser.isDisposed());
        // Checked right after dispose returns, so the listener must already have run by then.
        assertTrue(disposed.get());
    }
}
