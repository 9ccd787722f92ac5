package com.teamdev.jxbrowser.chromium;

import java.util.List;

/**
 * Provides {@link java.util.List} of things.
 */
public interface ItemProvider {
    /**
     * Get {@link java.util.List} of things.
     * @return {@link java.util.List} of things.
     */
    List getItems();
}
