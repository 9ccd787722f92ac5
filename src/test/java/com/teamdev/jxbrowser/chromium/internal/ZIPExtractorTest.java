package com.teamdev.jxbrowser.chromium.internal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An archive on the class path is unpacked with its folders, empty ones included, and its files.
 */
public class ZIPExtractorTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void unpacksFoldersAndFiles() throws Exception {
        File classPathDir = new File(ZIPExtractorTest.class.getProtectionDomain().getCodeSource()
                .getLocation().toURI());
        File archive = new File(classPathDir, "zip-extractor-test.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
        zip.putNextEntry(new ZipEntry("empty/"));
        zip.putNextEntry(new ZipEntry("top.txt"));
        zip.write("top".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("lib/sub/deep.bin"));
        zip.write(new byte[]{0, 1, 2});
        zip.close();
        try {
            File target = new File(temp.getRoot(), "chromium");
            new ZIPExtractor().extract(target, "/" + archive.getName());
            assertTrue(new File(target, "empty").isDirectory());
            assertEquals("top", read(new File(target, "top.txt")));
            assertEquals("\u0000\u0001\u0002", read(new File(target, "lib/sub/deep.bin")));
        } finally {
            archive.delete();
        }
    }

    private static String read(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            assertEquals(bytes.length, in.read(bytes));
            return new String(bytes, "UTF-8");
        } finally {
            in.close();
        }
    }
}
