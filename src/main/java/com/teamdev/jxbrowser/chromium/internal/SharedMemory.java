/*
 * Describes one shared pixel buffer, with its size and scale factor, and reads rectangles of it
 * through the native SharedMemoryLibrary. On Windows the buffer is addressed by handle and offset,
 * and on other systems by name.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.awt.Dimension;
import java.awt.Rectangle;

public class SharedMemory {

  private final long handle;
  private final long offset;
  private final int bufferSize;
  private final Dimension dimension;
  private final String name;
  private final double scaleFactor;

  public SharedMemory(long handle, long offset, int bufferSize, Dimension dimension, String name,
      double scaleFactor) {
    this.handle = handle;
    this.offset = offset;
    this.bufferSize = bufferSize;
    this.dimension = dimension;
    this.name = name;
    this.scaleFactor = scaleFactor;
  }

  public int getWidth() {
    return dimension.width;
  }

  public int getHeight() {
    return dimension.height;
  }

  /**
   * Only stored and reported here; readPixels does not use it.
   */
  public double getDeviceScaleFactor() {
    return scaleFactor;
  }

  /**
   * Both the dirty rectangle and the full buffer size are passed to the native read, e.g. a 100x50
   * region at (10, 20) of an 800x600 buffer gives x=10, y=20, width=100, height=50,
   * screenWidth=800, screenHeight=600.
   */
  public int[] readPixels(Rectangle dirtyRect, int pixelFormat) {
    if (Environment.isWindows()) {
      return SharedMemoryLibrary.getInstance()
                                .readPixels(handle, offset, bufferSize, dirtyRect.x, dirtyRect.y,
                                            dirtyRect.width, dirtyRect.height, pixelFormat,
                                            dimension.width, dimension.height);
    }

    return SharedMemoryLibrary.getInstance().readPixels(name, bufferSize,
                                                        dirtyRect.x, dirtyRect.y,
                                                        dirtyRect.width, dirtyRect.height,
                                                        pixelFormat,
                                                        dimension.width, dimension.height);
  }
}
