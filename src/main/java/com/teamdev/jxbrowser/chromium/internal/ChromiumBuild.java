package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.ProductInfo;

/**
 * Provides information about Chromium build.
 */
public final class ChromiumBuild {
    /**
     * The major version number of the Chromium.
     */
    public static final int MAJOR = 39;

    /**
     * The minor version number of the Chromium.
     */
    public static final int MINOR = 0;

    /**
     * The build number of the Chromium.
     */
    public static final int BUILD = 2171;

    /**
     * The patch number of the Chromium.
     */
    public static final int PATCH = 52;

    /**
     * Provides information about Chromium build.
     *
     * @return the version of Chromium build
     */
    public static String version() {
        // Appends the product version as a fifth part, e.g. "39.0.2171.52." followed by the
        // product version.
        return MAJOR + "." + MINOR + "." + BUILD + "." + PATCH + "." +
                ProductInfo.getVersion();
    }
}
