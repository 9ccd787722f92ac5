package com.teamdev.jxbrowser.chromium;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The library's name and version as the build wrote them into the manifest beside its classes
 * (Implementation-Title, Implementation-Version), and the trial record of that version.
 */
public final class ProductInfo {

    /**
     * The L makes this long arithmetic. 30 days is 2,592,000,000 ms, which is more than
     * Integer.MAX_VALUE (2,147,483,647), so int arithmetic would overflow.
     */
    private static final long TRIAL_MILLIS = 30L * 24 * 60 * 60 * 1000;
    /**
     * Read once, when the class is initialised. getName and getVersion only query this copy, so
     * changes to the manifest later are not seen.
     */
    private static final Attributes manifest = readManifest();

    /**
     * Returns the library's name, or null when its manifest gives none.
     */
    public static String getName() {
        return manifest.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
    }

    /**
     * Returns the library's version, or null when its manifest gives none.
     */
    public static String getVersion() {
        return manifest.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
    }

    /**
     * Reads the trial record of this name and major version from its storages, starting a trial
     * in every storage that has none, and tells whether any of them has ended.
     */
    public static boolean isTrialOver() {
        Date now = new Date();
        // The end date is now plus 30 days. It only matters to a storage that has no trial record
        // yet; storages that already have a record keep their own end.
        Date end = new Date(now.getTime() + TRIAL_MILLIS);
        // getName and getVersion can both be null when the manifest lacks them.
        return new CookieManager(new Cookie2(getName(), getVersion(), end)).isExpired(now);
    }

    /**
     * Reads the manifest of the jar or folder this class was loaded from; none gives no values.
     */
    private static Attributes readManifest() {
        // For example, com.teamdev.jxbrowser.chromium.ProductInfo becomes
        // "com/teamdev/jxbrowser/chromium/ProductInfo.class".
        String classFile = ProductInfo.class.getName().replace('.', '/') + ".class";
        // The leading "/" resolves the name from the class path root instead of relative to this
        // package.
        String classUrl = ProductInfo.class.getResource("/" + classFile).toString();
        // Cutting the class path off leaves the root of the jar or folder holding this class, such
        // as "jar:file:/lib/x.jar!/" or "file:/classes/". The manifest is therefore read from that
        // same root and not from the first one on the class path.
        String root = classUrl.substring(0, classUrl.length() - classFile.length());
        try {
            InputStream in = new URL(root + JarFile.MANIFEST_NAME).openStream();
            try {
                return new Manifest(in).getMainAttributes();
            } finally {
                // The stream is closed even when the manifest cannot be parsed.
                in.close();
            }
        } catch (IOException e) {
            // A missing or unreadable manifest gives empty attributes, so the name and version
            // come back as null.
            return new Attributes();
        }
    }
}
