/*
 * Runs the browser's downloads, printing, page saving, plugin filter, preferences, zoom and remote
 * debugging URL against pages from a local HTTP server started once for the class. Tests put a
 * response under a path in served, load it through load and url, then check the files, callbacks
 * or requests that result. The server records every path it is asked for in requested, which is
 * never cleared, so a check that a path was not requested relies on no other test in the class
 * asking for it. Each test gets a new browser in createBrowser and loses it in disposeBrowser.
 */
package com.teamdev.jxbrowser.chromium;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.chromium.events.DownloadEvent;
import com.teamdev.jxbrowser.chromium.events.DownloadListener;
import com.teamdev.jxbrowser.chromium.events.PrintJobEvent;
import com.teamdev.jxbrowser.chromium.events.PrintJobListener;
import com.teamdev.jxbrowser.chromium.events.ZoomEvent;
import com.teamdev.jxbrowser.chromium.events.ZoomListener;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Downloads, printing, saving pages, plugins, web preferences and zoom through the stand-in.
 */
public class BrowserServicesTest {

    /**
     * Bound to the loopback address with port 0, so the system picks a free port; url reads the
     * port back.
     */
    private static HttpServer server;
    /**
     * Maps a request path to {content type, body bytes} with an optional third element, a
     * Content-Disposition value. Concurrent because the server's handler thread reads it while
     * tests write it.
     */
    private static final Map<String, Object[]> served = new ConcurrentHashMap<String, Object[]>();
    /**
     * Every requested path in arrival order, across all tests of the class, including paths
     * answered with 404.
     */
    private static final List<String> requested = new CopyOnWriteArrayList<String>();

    /**
     * Gives each test a fresh directory for downloads, PDFs and saved pages, deleted after the
     * test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private Browser browser;

    @BeforeClass
    public static void startServer() throws IOException {
        // A backlog of 0 lets HttpServer use the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Recorded before the lookup, so unknown paths are recorded too.
                requested.add(exchange.getRequestURI().getPath());
                Object[] response = served.get(exchange.getRequestURI().getPath());
                // An unknown path gets an empty body and status 404, with no extra headers.
                byte[] body = response == null ? new byte[0] : (byte[]) response[1];
                if (response != null) {
                    exchange.getResponseHeaders().add("Content-Type", (String) response[0]);
                    // Only responses given a third element send Content-Disposition.
                    if (response.length > 2) {
                        exchange.getResponseHeaders().add("Content-Disposition", (String) response[2]);
                    }
                }
                // For a 404 the length is 0, which HttpServer treats as a chunked response;
                // closing the stream with nothing written ends it empty.
                exchange.sendResponseHeaders(response == null ? 404 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                // Closing the body stream completes the exchange.
                out.close();
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Before
    public void createBrowser() {
        browser = Browsers.create();
    }

    @After
    public void disposeBrowser() {
        browser.dispose();
    }

    @Test
    public void allowedDownloadIsWrittenWithProgress() throws Exception {
        // 300000 bytes from a fixed seed, large enough that the download reports several progress
        // updates, which the size check below needs.
        byte[] data = new byte[300000];
        new Random(1).nextBytes(data);
        served.put("/data.bin", new Object[]{"application/octet-stream", data});
        final File target = new File(folder.getRoot(), "saved.bin");
        final List<Long> progress = new CopyOnWriteArrayList<Long>();
        final CountDownLatch completed = new CountDownLatch(1);
        browser.setDownloadHandler(new DownloadHandler() {
            public boolean allowDownload(DownloadItem download) {
                // The destination is set before returning true, so the allowed download is written
                // to the test's file.
                download.setDestinationFile(target);
                download.addDownloadListener(new DownloadListener() {
                    public void onDownloadUpdated(DownloadEvent event) {
                        try {
                            // A slow listener: later updates arrive before it reads the event.
                            Thread.sleep(progress.isEmpty() ? 300 : 0);
                        } catch (InterruptedException e) {
                            throw new IllegalStateException(e);
                        }
                        // Reads the received byte count when the listener gets here, which after
                        // the first sleep can be later than the event itself.
                        progress.add(event.getDownloadItem().getReceivedBytes());
                        if (event.getDownloadItem().isCompleted()) {
                            // The -1 marker follows the reading of the completed download, so the
                            // list ends with -1 only if no update is read after completion.
                            progress.add(-1L);
                            completed.countDown();
                        }
                    }
                });
                return true;
            }
        });
        load("/data.bin");
        assertTrue(completed.await(20, TimeUnit.SECONDS));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // Leaves time for any update still on its way to be appended, so the last-element check
        // also catches updates after completion.
        Thread.sleep(200);
        // More than two entries means at least two byte readings plus the -1 marker.
        assertTrue(progress.size() > 2);
        assertEquals(-1L, (long) progress.get(progress.size() - 1));
        // Skips the final -1 and checks the readings never decrease; for example [65536, 300000,
        // 300000, -1] passes.
        for (int i = 1; i < progress.size() - 1; i++) {
            assertTrue(progress.toString(), progress.get(i) >= progress.get(i - 1));
        }
    }

    @Test
    public void refusedDownloadWritesNothing() throws Exception {
        // The Content-Disposition filename is what the handler below should see as the suggested
        // destination name.
        served.put("/notes.txt", new Object[]{"text/plain", "notes".getBytes("UTF-8"),
                "attachment; filename=\"notes.txt\""});
        final File target = new File(folder.getRoot(), "notes.txt");
        final AtomicReference<String> suggested = new AtomicReference<String>();
        browser.setDownloadHandler(new DownloadHandler() {
            public boolean allowDownload(DownloadItem download) {
                // The suggested name is read before the destination is overridden.
                suggested.set(download.getDestinationFile().getName());
                download.setDestinationFile(target);
                return false;
            }
        });
        load("/notes.txt");
        // A refused download gives no event to wait for, so a fixed pause stands before the
        // absence check.
        Thread.sleep(500);
        assertEquals("notes.txt", suggested.get());
        assertFalse(target.exists());
    }

    @Test
    public void printsPageToPdf() throws Exception {
        Browsers.loadHTMLAndWait(browser, "<p>Printed words here</p>");
        final File pdf = new File(folder.getRoot(), "page.pdf");
        final AtomicBoolean success = new AtomicBoolean();
        final CountDownLatch done = new CountDownLatch(1);
        browser.setPrintHandler(new PrintHandler() {
            public PrintStatus onPrint(PrintJob job) {
                // The printer name is a file path, and the PDF is expected to be written there.
                job.getPrintSettings().setPrinterName(pdf.getPath());
                job.addPrintJobListener(new PrintJobListener() {
                    public void onPrintingDone(PrintJobEvent event) {
                        success.set(event.isSuccess());
                        done.countDown();
                    }
                });
                // CONTINUE lets the job run, and the listener reports its outcome.
                return PrintStatus.CONTINUE;
            }
        });
        browser.print();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(success.get());
        // ISO-8859-1 maps each byte to one char, so the binary PDF survives as a string for the
        // prefix and text checks.
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF-"));
        // The paragraph text must appear as a literal string shown with the Tj operator.
        assertTrue(text.contains("(Printed words here) Tj"));
    }

    @Test
    public void cancelledPrintWritesNothing() throws Exception {
        Browsers.loadHTMLAndWait(browser, "<p>Not printed</p>");
        final File pdf = new File(folder.getRoot(), "cancelled.pdf");
        final CountDownLatch asked = new CountDownLatch(1);
        browser.setPrintHandler(new PrintHandler() {
            public PrintStatus onPrint(PrintJob job) {
                job.getPrintSettings().setPrinterName(pdf.getPath());
                asked.countDown();
                return PrintStatus.CANCEL;
            }
        });
        // Printing is started from page script here instead of through print().
        browser.executeJavaScript("window.print()");
        assertTrue(asked.await(20, TimeUnit.SECONDS));
        // The result is unused; the call gives the browser one more request to answer after the
        // handler returned, before the file's absence is checked.
        browser.getURL();
        assertFalse(pdf.exists());
        assertTrue(PrintStatus.CANCEL.isCancel() && !PrintStatus.CONTINUE.isCancel());
    }

    @Test
    public void savesPageWithItsResources() throws Exception {
        // Three arbitrary bytes, compared byte for byte after the save.
        byte[] image = {1, 2, 3};
        // The page refers to its three resources by relative URLs, resolved against the local
        // server.
        served.put("/page.html", new Object[]{"text/html", ("<html><head>"
                + "<link rel=stylesheet href=s.css><script src=a.js></script></head>"
                + "<body><img src=i.png>Saved</body></html>").getBytes("UTF-8")});
        served.put("/s.css", new Object[]{"text/css", "p {}".getBytes("UTF-8")});
        served.put("/a.js", new Object[]{"text/javascript", "var a = 1;".getBytes("UTF-8")});
        served.put("/i.png", new Object[]{"image/png", image});
        load("/page.html");
        File html = new File(folder.getRoot(), "page.html");
        File dir = new File(folder.getRoot(), "page_files");
        // The resource folder sits next to page.html, so the saved links are expected as relative
        // paths under page_files.
        browser.saveWebPage(html.getPath(), dir.getPath(), SavePageType.HTML_COMPLETE);
        String saved = new String(Files.readAllBytes(html.toPath()), "UTF-8");
        assertTrue(saved.contains("src=\"page_files/i.png\""));
        assertTrue(saved.contains("href=\"page_files/s.css\""));
        assertTrue(saved.contains("src=\"page_files/a.js\""));
        assertArrayEquals(image, Files.readAllBytes(new File(dir, "i.png").toPath()));
        assertEquals("var a = 1;", new String(Files.readAllBytes(new File(dir, "a.js").toPath()), "UTF-8"));
        // This folder is not next to the page, so the link is expected as an absolute file URI;
        // toURI is taken after the save has created the folder, so it ends with a slash and i.png
        // can follow directly.
        File elsewhere = new File(folder.getRoot(), "elsewhere/other_res");
        browser.saveWebPage(html.getPath(), elsewhere.getPath(), SavePageType.HTML_COMPLETE);
        assertTrue(new String(Files.readAllBytes(html.toPath()), "UTF-8")
                .contains("src=\"" + elsewhere.toURI() + "i.png\""));
        File mhtml = new File(folder.getRoot(), "page.mht");
        // MHTML writes one file, where each resource keeps its original server URL in a
        // Content-Location header.
        browser.saveWebPage(mhtml.getPath(), dir.getPath(), SavePageType.MHTML);
        assertTrue(new String(Files.readAllBytes(mhtml.toPath()), "UTF-8")
                .contains("Content-Location: " + url("/i.png")));
    }

    @Test
    public void allowedPluginContentIsLoaded() throws Exception {
        List<PluginInfo> plugins = browser.getPluginManager().getPluginsInfo();
        // Exactly one plugin is expected, and it handles text/plain, the type the embed pages use.
        assertEquals(1, plugins.size());
        assertTrue(plugins.get(0).getMimeTypes().contains("text/plain"));
        // The filter must be asked once, about that same plugin.
        List<PluginInfo> asked = pluginPage(true, "/allowed.txt");
        assertEquals(1, asked.size());
        assertEquals(plugins.get(0).getName(), asked.get(0).getName());
        // Allowing the plugin lets its content be fetched from the server.
        assertTrue(requested.contains("/allowed.txt"));
    }

    @Test
    public void filteredPluginContentIsNotLoaded() throws Exception {
        // The filter is still asked once, but refusing means the content path is never requested.
        assertEquals(1, pluginPage(false, "/blocked.txt").size());
        assertFalse(requested.contains("/blocked.txt"));
    }

    @Test
    public void preferencesRoundTripAndAreObeyed() throws Exception {
        // The image and the script reveal afterwards whether images loaded and scripts ran.
        served.put("/pic.html", new Object[]{"text/html",
                "<img src=pic.png><script>var ran = 1;</script>".getBytes("UTF-8")});
        // Both JavaScript and images are expected to be on by default.
        BrowserPreferences preferences = browser.getPreferences();
        assertTrue(preferences.isJavaScriptEnabled());
        assertTrue(preferences.isImagesEnabled());
        preferences.setImagesEnabled(false);
        preferences.setJavaScriptEnabled(false);
        preferences.setJavaScriptCanOpenWindowsAutomatically(false);
        preferences.setDefaultEncoding("ISO-8859-1");
        // Setting and then reading back checks the round trip: every changed value must return,
        // and the untouched plugins setting must stay on.
        browser.setPreferences(preferences);
        BrowserPreferences back = browser.getPreferences();
        assertFalse(back.isImagesEnabled());
        assertFalse(back.isJavaScriptEnabled());
        assertFalse(back.isJavaScriptCanOpenWindowsAutomatically());
        assertTrue(back.isPluginsEnabled());
        // é is one byte in ISO-8859-1 and the response names no charset, so it reads back
        // correctly only through the default encoding set above.
        served.put("/latin.html", new Object[]{"text/html", "<p>caf\u00e9</p>".getBytes("ISO-8859-1")});
        load("/latin.html");
        assertTrue(browser.getHTML().contains("caf\u00e9"));
        load("/pic.html");
        // With images off the image is never requested.
        assertFalse(requested.contains("/pic.png"));
        // The page's script did not run, though calls made from Java still evaluate.
        assertEquals("undefined", browser.executeJavaScriptAndReturnValue("typeof ran").getString());
        // open returns null because scripts may no longer open windows automatically.
        assertTrue(browser.executeJavaScriptAndReturnValue("open('about:blank') === null").getBoolean());
        // The read-back preferences are reused, so the encoding and window settings stay as set.
        back.setImagesEnabled(true);
        back.setJavaScriptEnabled(true);
        browser.setPreferences(back);
        load("/pic.html");
        // The same page loaded again now requests its image and runs its script.
        assertTrue(requested.contains("/pic.png"));
        assertEquals("number", browser.executeJavaScriptAndReturnValue("typeof ran").getString());
    }

    @Test
    public void zoomScalesPaintingAndIsHeard() throws Exception {
        Browsers.loadHTMLAndWait(browser, "<p>WWWW</p>");
        // 400 by 100 matches the region inkRight grabs.
        browser.getView().updateSize(400, 100);
        // Rightmost dark column at zoom level 0, the baseline for the scaling check.
        int before = inkRight();
        final List<ZoomEvent> events = new CopyOnWriteArrayList<ZoomEvent>();
        ZoomListener listener = new ZoomListener() {
            public void onZoomChanged(ZoomEvent event) {
                events.add(event);
            }
        };
        // Removed in the finally block, so the listener does not outlive the test even when an
        // assertion fails.
        browser.getContext().addZoomListener(listener);
        try {
            browser.setZoomLevel(2);
            assertEquals(2, browser.getZoomLevel(), 0);
            // Zoom level 2 must push the text at least 30% further right; a baseline of 60 needs
            // more than 78.
            assertTrue(inkRight() > before * 1.3);
            // Each step moves the level by 1 as asserted: 2 to 1, back to 2, then reset to 0.
            browser.zoomOut();
            assertEquals(1, browser.getZoomLevel(), 0);
            browser.zoomIn();
            assertEquals(2, browser.getZoomLevel(), 0);
            browser.zoomReset();
            assertEquals(0, browser.getZoomLevel(), 0);
            // Waits up to 100 × 50 ms = 5 seconds for one event per change: set, out, in and
            // reset.
            for (int i = 0; i < 100 && events.size() < 4; i++) {
                Thread.sleep(50);
            }
            assertEquals(4, events.size());
            assertEquals(2, events.get(0).getZoomLevel(), 0);
            // The first event carries the first level set and about:blank, the URL of the page
            // loaded with loadHTML.
            assertEquals("about:blank", events.get(0).getURL());
        } finally {
            browser.getContext().removeZoomListener(listener);
        }
    }

    @Test
    public void remoteDebuggingURLIsEmptyWithoutSwitch() {
        // With no remote debugging switch given, the URL is null rather than empty.
        assertNull(browser.getRemoteDebuggingURL());
    }

    /** Loads a page embedding the path; the filter answers allow. Returns what it was asked. */
    private List<PluginInfo> pluginPage(final boolean allow, String path) throws Exception {
        // Both the content and the page embedding it are registered on each call, and the filter
        // is replaced each time.
        served.put(path, new Object[]{"text/plain", "plugin".getBytes("UTF-8")});
        served.put("/embed.html", new Object[]{"text/html",
                ("<embed src=" + path + " type=text/plain>").getBytes("UTF-8")});
        final List<PluginInfo> asked = new CopyOnWriteArrayList<PluginInfo>();
        browser.getPluginManager().setPluginFilter(new PluginFilter() {
            public boolean isPluginAllowed(PluginInfo pluginInfo) {
                asked.add(pluginInfo);
                return allow;
            }
        });
        // By the time the main frame has loaded, the filter's calls must be recorded, since
        // callers check the list right away.
        load("/embed.html");
        return asked;
    }

    /** The rightmost dark pixel column of the view's image. */
    private int inkRight() throws InterruptedException {
        // Grabs the 400 by 100 view image as default RGB ints, row by row.
        PixelGrabber grabber = new PixelGrabber(browser.getView().getImage(), 0, 0, 400, 100, true);
        assertTrue(grabber.grabPixels(5000));
        int[] pixels = (int[]) grabber.getPixels();
        int right = 0;
        for (int i = 0; i < pixels.length; i++) {
            // The low byte is the blue channel; below 128 counts as dark, so a pixel 0xFF202020
            // with value 32 is ink.
            if ((pixels[i] & 0xff) < 128) {
                // i % 400 is the column of pixel i in a row of width 400.
                right = Math.max(right, i % 400);
            }
        }
        // 0 when no pixel is dark.
        return right;
    }

    private void load(final String path) throws InterruptedException {
        Browsers.loadAndWait(browser, new Runnable() {
            public void run() {
                // Run inside loadAndWait, so load returns only after the main frame finished or a
                // frame failed.
                browser.loadURL(url(path));
            }
        });
    }

    private static String url(String path) {
        // Uses the port the system gave the server in startServer.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
