package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads native libraries by absolute path, each path once.
 */
public final class LibraryLoader {

    private static final LibraryLoader instance = new LibraryLoader();
    private static final Set<String> loaded = new HashSet<String>();

    private LibraryLoader() {
    }

    public static LibraryLoader getInstance() {
        return instance;
    }

    /**
     * Loads the library in the Chromium directory that the Java side calls into.
     */
    public void load() {
        loadLibrary(new File(BrowserPreferences.getChromiumDir(), SharedMemoryLibrary.getName())
                .getAbsolutePath());
    }

    /**
     * The lock makes the check and the load one step. The path is recorded before loading, so a
     * path whose load threw is not tried again.
     */
    public static void loadLibrary(String absolutePath) {
        synchronized (loaded) {
            if (loaded.add(absolutePath)) {
                System.load(absolutePath);
            }
        }
    }
}
