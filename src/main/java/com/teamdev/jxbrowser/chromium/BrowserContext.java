/*
 * Holds the data directory and accept-language that a browser works under, plus an id shared by a
 * network delegate holder and a zoom listener holder that each context builds once. The public
 * constructors draw a fresh id from BrowserContextIDGenerator. The shared default context uses the
 * fixed id -1 and the BrowserPreferences defaults. Package-private getters give the holders and
 * the id to BrowserFactory, which passes them to WebViewManager when it creates a browser.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.ZoomListener;
import com.teamdev.jxbrowser.chromium.internal.BrowserContextIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.NetworkDelegateImpl;
import com.teamdev.jxbrowser.chromium.internal.ZoomListenerImpl;

import java.util.List;

/**
 * Indicates the context under which the Browser instance uses in its work.
 *
 */
public final class BrowserContext {
    /**
     * Built once when the class initializes, so every call to defaultContext returns this same
     * instance.
     */
    private static final BrowserContext defaultInstance =
            new BrowserContext(
                    BrowserPreferences.getDefaultDataDir(),
                    BrowserPreferences.getDefaultAcceptLanguage(),
                    -1
            );

    public static BrowserContext defaultContext() {
        return defaultInstance;
    }

    private final int id;
    private final String dataDir;
    private final String acceptLanguage;
    private final NetworkDelegateImpl networkDelegateImpl;
    private final ZoomListenerImpl zoomListenerImpl;

    public BrowserContext(String dataDir) {
        this(dataDir, BrowserPreferences.getDefaultAcceptLanguage());
    }

    public BrowserContext(String dataDir, String acceptLanguage) {
        this(dataDir, acceptLanguage, BrowserContextIDGenerator.generate());
    }

    /**
     * Rejects a null or empty dataDir or acceptLanguage with IllegalArgumentException before any
     * field is assigned, so every constructed context has both values non-empty.
     */
    private BrowserContext(String dataDir, String acceptLanguage, int id) {
        if (dataDir == null) {
            throw new IllegalArgumentException("The dataDir parameter cannot be null.");
        } else if (dataDir.isEmpty()) {
            throw new IllegalArgumentException("The dataDir parameter cannot be empty.");
        }

        if (acceptLanguage == null) {
            throw new IllegalArgumentException("The acceptLanguage parameter cannot be null.");
        } else if (acceptLanguage.isEmpty()) {
            throw new IllegalArgumentException("The acceptLanguage parameter cannot be empty.");
        }

        this.id = id;
        this.dataDir = dataDir;
        this.acceptLanguage = acceptLanguage;
        // Both holders take the context's id, which ties the delegate and the zoom listeners to
        // this context.
        this.networkDelegateImpl = new NetworkDelegateImpl(id);
        this.zoomListenerImpl = new ZoomListenerImpl(id);
    }

    public final String getDataDir() {
        return dataDir;
    }

    public final String getAcceptLanguage() {
        return acceptLanguage;
    }

    /**
     * Stores the delegate in the holder instead of a field here, so a delegate set after a browser
     * exists goes to the same holder object that BrowserFactory handed to that browser.
     */
    public final void setNetworkDelegate(NetworkDelegate networkDelegate) {
        networkDelegateImpl.setNetworkDelegate(networkDelegate);
    }

    public final NetworkDelegate getNetworkDelegate() {
        return networkDelegateImpl.getNetworkDelegate();
    }

    public final void addZoomListener(ZoomListener zoomListener) {
        zoomListenerImpl.addZoomListener(zoomListener);
    }

    public final void removeZoomListener(ZoomListener zoomListener) {
        zoomListenerImpl.removeZoomListener(zoomListener);
    }

    public final List<ZoomListener> getZoomListeners() {
        return zoomListenerImpl.getZoomListeners();
    }

    final NetworkDelegateImpl getNetworkDelegateImpl() {
        return networkDelegateImpl;
    }

    final ZoomListenerImpl getZoomListenerImpl() {
        return zoomListenerImpl;
    }

    final int getId() {
        return id;
    }
}
