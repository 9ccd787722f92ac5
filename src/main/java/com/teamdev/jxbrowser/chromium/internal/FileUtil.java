/*
 * Provides file-system helpers: creating directory trees, deleting trees with a fallback to
 * delete-on-exit, checking for required files, making a fresh temporary directory and finding the
 * first entry whose name has a given prefix. Failures to create are turned into unchecked
 * exceptions, while failures to delete are deferred to JVM exit rather than reported. The class
 * holds no state except its logger.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.logging.Logger;

public final class FileUtil {

    private static final Logger logger = LoggerProvider.getBrowserLogger();

    public static void createDirs(File dir) {
        // An existing path counts as success even if it is a plain file; mkdirs is tried only when
        // nothing exists there.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("Failed to create directory: " + dir.getPath());
        }
    }

    /**
     * Applies the same rule as the File overload to a path string.
     */
    public static void createDirs(String dir) {
        File file;
        if (!(file = new File(dir)).exists() && !file.mkdirs()) {
            throw new RuntimeException("Failed to create directory: " +
                                       file.getPath());
        }
    }

    public static void deleteDir(File dir) {
        // Plain files and paths that don't exist are deleted directly; a failed delete is
        // scheduled for JVM exit instead of thrown.
        if (!dir.isDirectory()) {
            if (!dir.delete()) {
                // delete when VM exits.
                dir.deleteOnExit();
            }
        }
        else {
            // Children are removed depth-first before the directory itself, since a non-empty
            // directory can't be deleted; listFiles returns null on an I/O error, in which case
            // only the directory delete is tried.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteDir(file);
                }
            }
            deleteFile(dir);
        }
    }

    public static void deleteFile(File file) {
        if (!file.delete()) {
            // delete when VM exits.
            file.deleteOnExit();
        }
    }

    /**
     * Stops at the first missing name and logs its absolute path; an empty list of names returns
     * true.
     */
    public static boolean allFilesExist(File dir, String... files) {
        for (String file : files) {
            File child = new File(dir, file);
            if (!child.exists()) {
                logger.info("The '" + child.getAbsolutePath() +
                            "' file doesn't exist.");
                return false;
            }
        }
        return true;
    }

    public static File createTempDir(String prefix) {
        try {
            File dir;
            // Reserves a unique name by creating a temp file with the nanoTime value as its
            // suffix, then deletes it and makes a directory at the same path. A failed delete or
            // mkdir throws IllegalStateException, and an IOException from createTempFile is
            // wrapped in RuntimeException.
            if ((dir = File.createTempFile(prefix,
                                           Long.toString(System.nanoTime()))).
                    delete()) {
                if (!dir.mkdir()) {
                    throw new IllegalStateException(
                            "Failed to create temp dir: " +
                            dir.getAbsolutePath());
                }
                return dir;
            }
            throw new IllegalStateException("Failed to delete temp file: " +
                                            dir.getAbsolutePath());
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when dir is not a directory, cannot be listed, or has no entry starting with
     * prefix. When several entries match, the first one from listFiles wins, and listFiles
     * guarantees no order.
     */
    public static File findByTemplate(String dir, final String prefix) {
        File parent = new File(dir);
        File[] files;
        if (!parent.isDirectory() || (files = parent.listFiles(
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith(prefix);
                    }
                })) == null || files.length <= 0) {
            return null;
        }
        return files[0];
    }

}
