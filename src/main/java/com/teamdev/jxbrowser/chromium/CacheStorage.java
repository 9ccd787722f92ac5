package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.Callback;

/**
 * The interface responsible for management browser's cache.
 *
 */
public interface CacheStorage {

    /**
     * Removes all cache data.
     */
    void clearCache();

    /**
     * Removes all cache data. When the data is cleared, the specified callback is invoked.
     *
     * @param callback Callback to be called when cache cleared.
     */
    void clearCache(Callback callback);
}
