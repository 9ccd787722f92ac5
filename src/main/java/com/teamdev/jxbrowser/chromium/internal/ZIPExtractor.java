/*
 * Streams a class-path ZIP resource entry by entry into a target folder. It makes folders as it
 * goes and copies each file's bytes through one reused 64 KB buffer. A missing resource and any
 * I/O failure both end in ChromiumExtractorException, the latter with the IOException as its
 * cause. Files written before a failure stay on disk.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a ZIP archive from the class path into a folder, folders included.
 */
public class ZIPExtractor {

    /**
     * @param targetDir       the folder to unpack into
     * @param archiveResource the archive's resource name, e.g. "/chromium-linux64.zip"
     */
    public void extract(File targetDir, String archiveResource) {
        InputStream archive = ZIPExtractor.class.getResourceAsStream(archiveResource);
        if (archive == null) {
            throw new ChromiumExtractorException(
                    "The archive " + archiveResource + " is not on the class path", null);
        }
        try {
            ZipInputStream zip = new ZipInputStream(archive);
            try {
                byte[] buffer = new byte[65536];
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    // Entry names resolve relative to targetDir, so an entry "a/b.txt" lands at
                    // targetDir/a/b.txt.
                    File file = new File(targetDir, entry.getName());
                    if (entry.isDirectory()) {
                        FileUtil.createDirs(file);
                        continue;
                    }
                    // Parent folders are made before each file because an archive need not list a
                    // folder entry ahead of the files inside it.
                    FileUtil.createDirs(file.getParentFile());
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // ZipInputStream.read returns -1 at the end of the current entry, so each
                        // output file gets only its own entry's bytes.
                        for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                }
            } finally {
                // Closing the zip stream also closes the resource stream it wraps.
                zip.close();
            }
        } catch (IOException e) {
            throw new ChromiumExtractorException(
                    "Failed to extract " + archiveResource + " into " + targetDir, e);
        }
    }
}
