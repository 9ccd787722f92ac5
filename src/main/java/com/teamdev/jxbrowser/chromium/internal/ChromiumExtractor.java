/*
 * Selects a platform-specific subclass, unpacks the matching bundled zip archive into a folder,
 * and checks whether a folder already holds the required files. create() picks the subclass from
 * Environment. Each subclass supplies an archive name and the file names that must exist after
 * extraction. extract() unpacks through ZIPExtractor inside a privileged block. It then runs the
 * post-extraction step of any subclass implementing AfterExtractHook, which the Mac and Linux
 * extractors use to set execute permissions. Callers can use shouldExtract() to skip extract()
 * when every listed file is already present.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class contains extracting Base functionality common for all supported platforms.
 */
public abstract class ChromiumExtractor {
    /**
     * The logger used to log messages.
     */
    static final Logger logger = LoggerProvider.getBrowserLogger();

    /**
     * Creates extractor for current OS and Environment
     *
     * @return the ChromiumExtractor extractor
     */
    public static ChromiumExtractor create() {
        // Checks run in order: Windows, then Mac, then Linux by bitness. Any other OS, or a Linux
        // that reports neither 32 nor 64 bit, ends in IllegalStateException.
        if (Environment.isWindows()) {
            return new WindowsExtractor();
        } else if (Environment.isMac()) {
            return new MacExtractor();
        } else if (Environment.isLinux() && Environment.is32Bit()) {
            return new Linux32Extractor();
        } else if (Environment.isLinux() && Environment.is64Bit()) {
            return new Linux64Extractor();
        } else {
            throw new IllegalStateException("Unsupported operating system.");
        }
    }

    /**
     * Gets array of chromium binaries which supposed to be extracted.
     *
     * @return the list of files to be extracted
     */
    protected abstract String[] getChromiumFiles();

    /**
     * Gets Chromium archive name for particular OS and bit.
     *
     * @return the archive name
     */
    protected abstract String getArchiveName();

    /**
     * Extracts chromium files into folder
     *
     * @param targetFolder to save extracted files
     */
    public void extract(final String targetFolder) {
        // The File is created outside the privileged block so the catch clause below can name the
        // folder in its message.
        final File file = new File(targetFolder);
        try {
            // doPrivileged runs the extraction with this code's own permissions when a security
            // manager is installed.
            AccessController.doPrivileged(new PrivilegedAction() {
                @Override
                public Object run() {
                    logger.info("Extracting Chromium binaries to '" + file.getAbsolutePath() + '\'');
                    final ZIPExtractor arExtractor = new ZIPExtractor();
                    arExtractor.extract(file, getArchiveName());
                    logger.info("Chromium binaries are extracted to '" + file.getAbsolutePath() +
                            '\'');
                    // The hook runs only after extraction returns normally. WindowsExtractor does
                    // not implement it, so nothing happens there.
                    if (ChromiumExtractor.this instanceof AfterExtractHook) {
                        ((AfterExtractHook) ChromiumExtractor.this).afterExtract(file);
                    }
                    // PrivilegedAction must return a value. No result is needed, so null is
                    // returned.
                    return null;
                }
            });
        } catch (Exception e) {
            // Any exception from the privileged block is wrapped in ChromiumExtractorException,
            // including a RuntimeException thrown by a permission hook.
            throw new ChromiumExtractorException(
                    "Failed to extract chromium binaries into " + file.getAbsoluteFile(), e);
        }
    }

    /**
     * Checks whether all needed chromium files are exist.
     *
     * @param folder the folder where to search files.
     * @return {@code true} if some files are missing, {@code false} otherwise.
     */
    public boolean shouldExtract(String folder) {
        // Returns true as soon as FileUtil.allFilesExist reports that not every name from
        // getChromiumFiles() is present in the folder.
        if (!FileUtil.allFilesExist(new File(folder), getChromiumFiles())) {
            return true;
        }

        return false;
    }

    /**
     * A private marker for a step after unpacking. extract() detects it with instanceof instead of
     * calling an overridable method.
     */
    private interface AfterExtractHook {
        void afterExtract(File targetFolder);
    }

    /**
     * Holds logic of binary extraction and validation specific for Windows.
     */
    private static final class WindowsExtractor extends ChromiumExtractor {
        @Override
        protected String[] getChromiumFiles() {
            // These names, relative to the target folder, drive shouldExtract(). Adding a name
            // here that the archive lacks would make shouldExtract() return true on every check.
            final List<String> chromiumBinaries = new ArrayList<String>();
            chromiumBinaries.add("locales");
            chromiumBinaries.add("ffmpegsumo.dll");
            chromiumBinaries.add("jxbrowser-chromium.exe");
            chromiumBinaries.add("jxbrowser-chromium-lib.dll");
            chromiumBinaries.add("jxbrowser-common32.dll");
            chromiumBinaries.add("jxbrowser-common64.dll");
            chromiumBinaries.add("pdf.dll");
            chromiumBinaries.add("libEGL.dll");
            chromiumBinaries.add("libGLESv2.dll");
            chromiumBinaries.add("d3dcompiler_46.dll");
            chromiumBinaries.add("resources.pak");
            chromiumBinaries.add("chrome_100_percent.pak");
            chromiumBinaries.add("devtools_resources.pak");
            chromiumBinaries.add("webui_resources.pak");
            return (chromiumBinaries.toArray(new String[chromiumBinaries.size()]));
        }

        @Override
        protected String getArchiveName() {
            // The Windows archive name passed to ZIPExtractor in extract().
            return "/chromium-windows.zip";
        }
    }

    /**
     * Holds logic of binary extraction and validation specific for Mac
     */
    private static final class MacExtractor extends ChromiumExtractor implements AfterExtractHook {
        @Override
        protected String[] getChromiumFiles() {
            final List<String> chromiumBinaries = new ArrayList<String>();
            // On Mac only the app bundle and two libraries are checked.
            chromiumBinaries.add("jxbrowser.app");
            chromiumBinaries.add("libjxbrowser-common32.dylib");
            chromiumBinaries.add("libjxbrowser-common64.dylib");
            return (chromiumBinaries.toArray(new String[chromiumBinaries.size()]));
        }

        @Override
        protected String getArchiveName() {
            return "/chromium-mac.zip";
        }


        @Override
        public void afterExtract(File targetFolder) {
            // setExecutable(true, false) grants execute permission to all users, not just the
            // owner. A false return throws, and extract() wraps that exception.
            File renderer =
                    new File(targetFolder, "jxbrowser.app/Contents/MacOS/jxbrowser");
            logger.info("Restore permissions for file: " + renderer.getAbsolutePath());
            if (!renderer.setExecutable(true, false)) {
                throw new RuntimeException(
                        "Failed to update permissions for file: " + renderer.getAbsolutePath());
            }

            // The helper executables are handled the same way, one at a time. The first failure
            // stops the rest from being updated.
            renderer = new File(targetFolder,
                    "jxbrowser.app/Contents/Frameworks/jxbrowser-helper.app/Contents/MacOS/jxbrowser-helper");
            logger.info("Restore permissions for file: " + renderer.getAbsolutePath());
            if (!renderer.setExecutable(true, false)) {
                throw new RuntimeException(
                        "Failed to update permissions for file: " + renderer.getAbsolutePath());
            }

            // The bundle and file names contain spaces and are passed to File as written.
            renderer = new File(targetFolder,
                    "jxbrowser.app/Contents/Frameworks/jxbrowser-helper NP.app/Contents/MacOS/jxbrowser-helper NP");
            logger.info("Restore permissions for file: " + renderer.getAbsolutePath());
            if (!renderer.setExecutable(true, false)) {
                throw new RuntimeException(
                        "Failed to update permissions for file: " + renderer.getAbsolutePath());
            }

            // The last helper in the sequence, updated like the ones above.
            renderer = new File(targetFolder,
                    "jxbrowser.app/Contents/Frameworks/jxbrowser-helper EH.app/Contents/MacOS/jxbrowser-helper EH");
            logger.info("Restore permissions for file: " + renderer.getAbsolutePath());
            if (!renderer.setExecutable(true, false)) {
                throw new RuntimeException(
                        "Failed to update permissions for file: " + renderer.getAbsolutePath());
            }
        }
    }

    /**
     * Holds logic of binary extraction and validation specific for Linux
     */
    private static abstract class LinuxExtractor extends ChromiumExtractor
            implements AfterExtractHook {
        /**
         * The Linux file list is shared by both Linux subclasses, which differ only in the archive
         * they unpack.
         */
        @Override
        protected String[] getChromiumFiles() {
            final List<String> chromiumBinaries = new ArrayList<String>();
            chromiumBinaries.add("locales");
            chromiumBinaries.add("jxbrowser-chromium");
            chromiumBinaries.add("libjxbrowser-chromium-lib.so");
            chromiumBinaries.add("libjxbrowser-common.so");
            chromiumBinaries.add("icudtl.dat");
            chromiumBinaries.add("libpdf.so");
            chromiumBinaries.add("libffmpegsumo.so");
            chromiumBinaries.add("resources.pak");
            chromiumBinaries.add("chrome_100_percent.pak");
            chromiumBinaries.add("devtools_resources.pak");
            chromiumBinaries.add("webui_resources.pak");
            return (chromiumBinaries.toArray(new String[chromiumBinaries.size()]));
        }

        @Override
        public void afterExtract(File targetFolder) {
            // On Linux only the main executable gets its execute permission set after extraction.
            File renderer = new File(targetFolder, "jxbrowser-chromium");
            logger.info("Restore permissions for file: " + renderer.getAbsolutePath());
            if (!renderer.setExecutable(true, false)) {
                throw new RuntimeException(
                        "Failed to update permissions for file: " + renderer.getAbsolutePath());
            }
        }
    }

    /**
     * Holds logic of binary extraction and validation specific for Linux 32-bit architecture
     */
    private static final class Linux32Extractor extends LinuxExtractor {
        @Override
        protected String getArchiveName() {
            // Chosen by create() when Environment reports Linux and 32 bit.
            return "/chromium-linux32.zip";
        }
    }

    /**
     * Holds logic of binary extraction and validation specific for Linux 64-bit architecture
     */
    private static final class Linux64Extractor extends LinuxExtractor {
        @Override
        protected String getArchiveName() {
            // Chosen by create() when Environment reports Linux and 64 bit.
            return "/chromium-linux64.zip";
        }
    }
}
