/*
 * Lazily created single instance whose constructor loads the jxbrowser-common native library from
 * the Chromium directory. The native methods for cursor visibility, process id, shared-memory
 * pixel reads and screen id rely on that library.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import java.io.File;

/**
 * Shared memory utilities.
 */
public class SharedMemoryLibrary {

  private static SharedMemoryLibrary instance = null;

  /**
   * Created on the first call. Because the constructor loads the library, the native methods can
   * only be called on an instance obtained here.
   */
  public static SharedMemoryLibrary getInstance() {
    if (instance == null) {
      return instance = new SharedMemoryLibrary();
    }
    return instance;
  }

  public native boolean isCursorVisible();

  public native long getCurrentProcessId();

  public native int[] readPixels(long handle, long offset, int length, int x, int y, int width,
      int height, int pixelFormat, int screenWidth, int screenHeight);

  public native int[] readPixels(String name, int length, int x, int y, int width,
      int height, int pixelFormat, int screenWidth, int screenHeight);

  public native long getScreenId(long windowHandle);

  private SharedMemoryLibrary() {
    String buildDirPath = BrowserPreferences.getChromiumDir();

    File libraryPath = new File(buildDirPath,getName());
    String path = libraryPath.getAbsolutePath();
    LibraryLoader.loadLibrary(path);
  }

  /**
   * For example, 64-bit Windows gives "jxbrowser-common64.dll" and 32-bit macOS gives
   * "libjxbrowser-common32.dylib". Linux gives "libjxbrowser-common.so" with no bitness suffix,
   * and any other system throws.
   */
  public static String getName() {
    final String name =
        "jxbrowser-common" + (Environment.is32Bit() ? "32" : "64");

    if (Environment.isWindows()) {
      return name + ".dll";
    } else if (Environment.isMac()) {
      return "lib" + name + ".dylib";
    } else if (Environment.isLinux()) {
      return "libjxbrowser-common.so";
    }
    throw new RuntimeException("Unsupported operating system.");
  }
}
