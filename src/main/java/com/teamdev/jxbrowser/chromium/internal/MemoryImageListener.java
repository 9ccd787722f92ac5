package com.teamdev.jxbrowser.chromium.internal;

import java.awt.Rectangle;

/**
 * Told which region of a {@link MemoryImage} has changed, in logical pixels.
 */
public interface MemoryImageListener {
    /**
     * Only this rectangle changed; the rest of the image still holds.
     */
    void onUpdated(Rectangle rectangle);
}
