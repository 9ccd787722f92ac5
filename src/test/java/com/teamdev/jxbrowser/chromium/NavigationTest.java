/*
 * Checks navigation on a Browser. The load and title events for a markup page and for a file page
 * must come in a fixed order. The tests also walk and edit the history list, check the error
 * reported for a missing file, and check that a loaded page is painted into the view's image. Each
 * test makes its own browser and disposes it in finally, and the TemporaryFolder rule supplies a
 * fresh directory for file pages.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FrameLoadEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.LoadEvent;
import com.teamdev.jxbrowser.chromium.events.NetError;
import com.teamdev.jxbrowser.chromium.events.ProvisionalLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.TitleEvent;
import com.teamdev.jxbrowser.chromium.events.TitleListener;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NavigationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadsHTMLAndFilePage() throws Exception {
        final Browser browser = Browsers.create();
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        // Frame ids are collected from every event kind; a single-frame page must report one id
        // throughout.
        final Set<Long> frameIds = Collections.synchronizedSet(new HashSet<Long>());
        browser.addLoadListener(new LoadAdapter() {
            public void onStartLoadingFrame(StartLoadingEvent event) {
                frameIds.add(event.getFrameId());
                events.add("start " + event.isMainFrame() + " " + event.getValidatedURL());
            }

            public void onProvisionalLoadingFrame(ProvisionalLoadingEvent event) {
                frameIds.add(event.getFrameId());
                events.add("commit " + event.isMainFrame() + " " + event.getURL());
            }

            public void onDocumentLoadedInMainFrame(LoadEvent event) {
                events.add("document");
            }

            public void onDocumentLoadedInFrame(FrameLoadEvent event) {
                frameIds.add(event.getFrameId());
                events.add("frame");
            }

            public void onFinishLoadingFrame(FinishLoadingEvent event) {
                frameIds.add(event.getFrameId());
                events.add("finish " + event.isMainFrame() + " " + event.getValidatedURL());
            }
        });
        browser.addTitleListener(new TitleListener() {
            public void onTitleChange(TitleEvent event) {
                events.add(event.getTitle());
            }
        });
        try {
            Browsers.loadHTMLAndWait(browser, "<title>One</title><p>first</p>");
            // The order for a single-frame load is start, provisional commit, document loaded,
            // title change, frame document loaded, then finish; markup loads report about:blank as
            // the URL.
            assertEquals(Arrays.asList("start true about:blank", "commit true about:blank",
                    "document", "One", "frame", "finish true about:blank"), events);
            // frameIds is never cleared, so still having one id after the file load means both
            // loads used the same main frame id.
            assertEquals(1, frameIds.size());
            assertEquals("One", browser.getTitle());
            assertEquals("about:blank", browser.getURL());
            assertTrue(browser.getHTML().contains("<p>first</p>"));

            final File file = folder.newFile("page.html");
            FileOutputStream out = new FileOutputStream(file);
            out.write("<title>Two</title><p>second</p>".getBytes("UTF-8"));
            // The stream is closed before loading so the whole page is on disk.
            out.close();
            // Only the event list is reset; frameIds keeps the first load's id for the later size
            // check.
            events.clear();
            Browsers.loadAndWait(browser, new Runnable() {
                public void run() {
                    browser.loadURL(file.toURI().toString());
                }
            });
            String url = "file://" + file.getAbsolutePath();
            assertEquals(Arrays.asList("start true " + url, "commit true " + url, "document", "Two",
                    "frame", "finish true " + url), events);
            assertEquals(1, frameIds.size());
            assertEquals("Two", browser.getTitle());
            assertEquals(url, browser.getURL());
            assertTrue(browser.getHTML().contains("<p>second</p>"));
        } finally {
            browser.dispose();
        }
    }

    @Test
    public void navigatesHistory() throws Exception {
        Browser browser = Browsers.create();
        try {
            // Each load adds one history entry after the initial about:blank entry.
            for (String title : new String[]{"A", "B", "C"}) {
                Browsers.loadHTMLAndWait(browser, "<title>" + title + "</title>");
            }
            // about:blank, A, B, C
            assertEquals(4, browser.getNavigationEntryCount());
            // Starting at C, index 3: back gives B at 2, forward returns to C at 3, index 1 is A,
            // and offset 2 from A lands on C again.
            assertEquals("B2", go(browser, "back", 0));
            assertTrue(browser.canGoForward());
            assertEquals("C3", go(browser, "forward", 0));
            assertFalse(browser.canGoForward());
            assertEquals("A1", go(browser, "index", 1));
            assertEquals("C3", go(browser, "offset", 2));
            // From index 3, offset -3 reaches about:blank at index 0, and -4 would go before the
            // first entry.
            assertTrue(browser.canGoToOffset(-3));
            assertFalse(browser.canGoToOffset(-4));
            assertEquals("C", browser.getCurrentNavigationEntry().getTitle());
            assertEquals("A", browser.getNavigationEntryAtIndex(1).getTitle());
            assertEquals("B", browser.getNavigationEntryAtOffset(-1).getTitle());
            // Index 4 is one past the last entry and gives null.
            assertNull(browser.getNavigationEntryAtIndex(4));
            // Index 3 is the current entry and is not removed; removing A at index 1 shifts B and
            // C down, so the count drops to 3 and the current index becomes 2.
            assertFalse(browser.removeNavigationEntryAtIndex(3));
            assertTrue(browser.removeNavigationEntryAtIndex(1));
            assertEquals(3, browser.getNavigationEntryCount());
            assertEquals(2, browser.getCurrentNavigationEntryIndex());
            // Back from C at index 2 now lands on B at index 1.
            assertEquals("B1", go(browser, "back", 0));
        } finally {
            browser.dispose();
        }
    }

    /** Navigates and returns the title and the current entry's index. */
    private static String go(final Browser browser, final String how, final int value)
            throws InterruptedException {
        // how picks the call and value is used only for index and offset; any other how, including
        // offset, goes to goToOffset.
        Browsers.loadAndWait(browser, new Runnable() {
            public void run() {
                if (how.equals("back")) {
                    browser.goBack();
                } else if (how.equals("forward")) {
                    browser.goForward();
                } else if (how.equals("index")) {
                    browser.goToIndex(value);
                } else {
                    browser.goToOffset(value);
                }
            }
        });
        // Title directly followed by the index, as in C3.
        return browser.getTitle() + browser.getCurrentNavigationEntryIndex();
    }

    @Test
    public void failedLoadReportsError() throws Exception {
        final Browser browser = Browsers.create();
        final List<NetError> errors = new ArrayList<NetError>();
        final List<String> descriptions = new ArrayList<String>();
        browser.addLoadListener(new LoadAdapter() {
            public void onFailLoadingFrame(FailLoadingEvent event) {
                errors.add(event.getErrorCode());
                descriptions.add(event.isMainFrame() + " " + event.getErrorDescription());
            }
        });
        try {
            Browsers.loadAndWait(browser, new Runnable() {
                public void run() {
                    browser.loadURL(new File(folder.getRoot(), "missing.html").toURI().toString());
                }
            });
            // Exactly one failure, for the main frame, carrying the engine's error text.
            assertEquals(Arrays.asList(NetError.FILE_NOT_FOUND), errors);
            assertEquals("[true net::ERR_FILE_NOT_FOUND]", descriptions.toString());
        } finally {
            browser.dispose();
        }
    }

    @Test
    public void paintsPageIntoViewImage() throws Exception {
        Browser browser = Browsers.create();
        try {
            // 300 by 100 matches the area darkPixels reads.
            browser.getView().updateSize(300, 100);
            // Before any page is loaded the image has no dark pixels, which gives the later count
            // its baseline.
            assertEquals(0, darkPixels(browser));
            Browsers.loadHTMLAndWait(browser, "<h1>Painted</h1>");
            // Painting can lag behind the load, so this polls up to 50 times at 100 ms, about 5
            // seconds, until something dark appears.
            for (int i = 0; i < 50 && darkPixels(browser) == 0; i++) {
                Thread.sleep(100);
            }
            // More than 20 dark pixels are needed, so a few stray ones don't count as the painted
            // heading.
            assertTrue(darkPixels(browser) > 20);
        } finally {
            browser.dispose();
        }
    }

    private static int darkPixels(Browser browser) throws InterruptedException {
        // Grabs the top-left 300 by 100 area; the final true asks for pixels in the default RGB
        // model, as ints.
        PixelGrabber grabber = new PixelGrabber(browser.getView().getImage(), 0, 0, 300, 100,
                true);
        // grabPixels returns false if the 5-second wait runs out or the grab fails.
        assertTrue(grabber.grabPixels(5000));
        int dark = 0;
        for (int pixel : (int[]) grabber.getPixels()) {
            // Only the green byte is checked: 0xff202020 has green 0x20 and counts as dark, and
            // white 0xffffffff does not.
            dark += (pixel & 0xff00) < 0x8000 ? 1 : 0;
        }
        return dark;
    }
}
