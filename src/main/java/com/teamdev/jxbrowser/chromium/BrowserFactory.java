package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.internal.WebView;
import com.teamdev.jxbrowser.chromium.internal.WebViewManager;
import com.teamdev.jxbrowser.chromium.internal.ipc.LatchUtil;

import java.util.concurrent.CountDownLatch;

/**
 * Factory for creation {@link Browser} instances.
 *
 */
public final class BrowserFactory {
    /**
     * Creates and returns Browser.
     * <p><b>Note:</b> Method dispose must be called after you finish working with the browser instance.</p>
     *
     * @return The new browser instance.
     */
    public static synchronized Browser create() {
        return create(BrowserContext.defaultContext());
    }

    /**
     * Creates and returns Browser with specified proxy configuration.
     * <p><b>Note:</b> Method dispose must be called after you finish working with the browser instance.</p>
     *
     * @param proxyConfig Proxy configuration.
     * @return The new browser instance.
     */
    public static synchronized Browser create(ProxyConfig proxyConfig) {
        return create(BrowserContext.defaultContext(), proxyConfig);
    }

    /**
     * Creates and returns Browser with specified browser context.
     * <p><b>Note:</b> Method dispose must be called after you finish working with the browser instance.</p>
     *
     * @param browserContext Context that contains settings and configuration for the browser.
     * @return The new browser instance.
     */
    public static synchronized Browser create(BrowserContext browserContext) {
        return create(browserContext, null);
    }

    /**
     * Creates and returns Browser with specified browser context and proxy configuration.
     * The network delegate can be changed
     * via {@code BrowserContext} method {@link BrowserContext#setNetworkDelegate(NetworkDelegate)}.
     * <p/>
     * <p><b>Note:</b> Method dispose must be called after you finish working with the browser instance.</p>
     *
     * @param browserContext Context that contains settings and configuration for the browser.
     * @param proxyConfig    Proxy configuration.
     * @return The new browser instance.
     */
    public static synchronized Browser create(BrowserContext browserContext, ProxyConfig proxyConfig) {
        // A null proxyConfig is allowed and is passed on as is. A null context is rejected.
        if (browserContext == null) {
            throw new IllegalArgumentException("The browserContext parameter cannot be null.");
        }

        try {
            final WebView webView = WebViewManager.INSTANCE.create(
                    browserContext,
                    browserContext.getId(),
                    proxyConfig,
                    browserContext.getNetworkDelegateImpl(),
                    browserContext.getZoomListenerImpl());

            // A count of one is enough, because only the first main-frame finish is needed.
            // Sub-frame finishes are ignored.
            final CountDownLatch latch = new CountDownLatch(1);
            LoadAdapter loadListener = new LoadAdapter() {
                @Override
                public void onFinishLoadingFrame(FinishLoadingEvent event) {
                    if (event.isMainFrame()) {
                        latch.countDown();
                    }
                }
            };

            // Wait for 'about:blank' web page to load
            webView.addLoadListener(loadListener);
            // The listener is registered before loading starts, so a finish event that arrives
            // quickly cannot be missed.
            webView.loadURL("about:blank");
            try {
                // The message says 300 seconds, but the actual wait is whatever LatchUtil.await
                // uses.
                LatchUtil.await(latch,
                        new BrowserException("Failed to load 'about:blank' web page " +
                                "within 300 seconds."));
            } catch (RuntimeException e) {
                // The caller never gets this browser, so it is released here.
                webView.dispose();
                throw e;
            } finally {
                //unsubscribe
                webView.removeLoadListener(loadListener);
            }

            // The WebView itself is the Browser returned to the caller.
            return webView;
        } catch (Exception e) {
            // Any failure, including a load timeout, is wrapped in a BrowserException. A WebView
            // whose start page fails to load is disposed first.
            throw new BrowserException("Failed to create Browser.", e);
        }
    }
}
