/*
 * Exercises popup and load handling on a Browser that is created fresh for each test, has loaded a
 * small opener page, and is disposed afterwards. The popup tests install a PopupHandler. Its
 * returned PopupContainer receives the new Browser, so the test can check the target URL, the
 * bounds taken from the window.open features, and that window.close() disposes the popup. When the
 * handler returns null, window.open yields null and no web view is added. The load tests install a
 * DefaultLoadHandler: an onLoad result of true cancels a navigation, and canNavigateOnBackspace
 * decides whether goBack moves.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.internal.WebViewManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WindowsTest {

    private Browser browser;

    @Before
    public void createBrowser() throws Exception {
        browser = Browsers.create();
        Browsers.loadHTMLAndWait(browser, "<html><body>opener</body></html>");
    }

    @After
    public void disposeBrowser() {
        browser.dispose();
    }

    @Test
    public void opensAndClosesPopups() throws Exception {
        // Hands the popup Browser from insertBrowser to the test thread, which waits on it with a
        // timeout.
        final BlockingQueue<Browser> popups = new LinkedBlockingQueue<Browser>();
        // Collects, in order, the target URL from handlePopup and then the initial bounds from
        // insertBrowser, so the assertion below checks both the values and their order.
        final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
        browser.setPopupHandler(new PopupHandler() {
            public PopupContainer handlePopup(PopupParams params) {
                urls.add(params.getTargetURL());
                return new PopupContainer() {
                    public void insertBrowser(Browser popup, Rectangle initialBounds) {
                        urls.add(initialBounds.toString());
                        popups.add(popup);
                    }
                };
            }
        });
        String url = "data:text/html,<title>Pop</title>";
        // An accepted popup makes window.open return an object; the cancelled-popup test expects
        // null instead.
        assertEquals("object", browser.executeJavaScriptAndReturnValue(
                "typeof window.open('" + url + "', 'win', 'left=20,top=30,width=300,height=200')")
                .getString());
        Browser popup = popups.poll(20, TimeUnit.SECONDS);
        try {
            // The features left=20,top=30,width=300,height=200 must arrive as Rectangle(20, 30,
            // 300, 200), so the list prints as the URL followed by that Rectangle's toString.
            assertEquals("[" + url + ", " + new Rectangle(20, 30, 300, 200) + "]", urls.toString());
            assertEquals(url, popup.getURL());
            assertEquals("Pop", popup.getTitle());
            // The listener is added before window.close() runs, so a dispose that happens quickly
            // still counts the latch down.
            final CountDownLatch disposed = new CountDownLatch(1);
            popup.addDisposeListener(new DisposeListener() {
                public void onDisposed(DisposeEvent event) {
                    disposed.countDown();
                }
            });
            popup.executeJavaScript("window.close()");
            assertTrue(disposed.await(20, TimeUnit.SECONDS));
        } finally {
            // Releases the popup even when an assertion above fails.
            popup.dispose();
        }
    }

    @Test
    public void cancelledPopupCreatesNoBrowser() {
        browser.setPopupHandler(new PopupHandler() {
            public PopupContainer handlePopup(PopupParams params) {
                return null;
            }
        });
        // Counting views before window.open lets the later equality show that no view was added by
        // the cancelled popup.
        int views = WebViewManager.INSTANCE.getWebViews().size();
        assertTrue(browser.executeJavaScriptAndReturnValue("window.open('about:blank') === null")
                .getBoolean());
        assertEquals(views, WebViewManager.INSTANCE.getWebViews().size());
    }

    @Test
    public void asksTheLoadHandler() throws Exception {
        final List<String> loads = Collections.synchronizedList(new ArrayList<String>());
        final AtomicBoolean mayGoBack = new AtomicBoolean();
        browser.setLoadHandler(new DefaultLoadHandler() {
            @Override
            public boolean onLoad(LoadParams params) {
                loads.add(params.getType() + " " + params.getURL());
                // Only URLs containing "blocked" are cancelled, so the "next" page loads normally.
                return params.getURL().contains("blocked");
            }

            @Override
            public boolean canNavigateOnBackspace() {
                return mayGoBack.get();
            }
        });
        final String url = "data:text/html,<p>next</p>";
        Browsers.loadAndWait(browser, new Runnable() {
            public void run() {
                browser.loadURL(url);
            }
        });
        // A single onLoad call of type OTHER is recorded for the loadURL call.
        assertEquals("[OTHER " + url + "]", loads.toString());
        // With mayGoBack still false, goBack is refused and the URL stays at the second page.
        browser.goBack();
        assertEquals(url, browser.getURL());
        mayGoBack.set(true);
        // Once canNavigateOnBackspace returns true, goBack returns to the opener, which reports
        // about:blank as its URL.
        Browsers.loadAndWait(browser, new Runnable() {
            public void run() {
                browser.goBack();
            }
        });
        assertEquals("about:blank", browser.getURL());
    }

    @Test
    public void cancelledLoadLeavesTheURL() {
        browser.setLoadHandler(new DefaultLoadHandler() {
            @Override
            public boolean onLoad(LoadParams params) {
                // Cancels every load, so the URL stays at about:blank, the URL the opener page
                // reports.
                return true;
            }
        });
        browser.loadURL("data:text/html,<p>blocked</p>");
        assertEquals("about:blank", browser.getURL());
    }
}
