package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.ChromiumBuild;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Allows to tune up the {@code Browser} instance by specifying
 * various {@code Browser} startup parameters.
 * <p/>
 * Preferences are provided only to setup the {@code Browser} before
 * instance initialization.
 *
 */
public class BrowserPreferences {

    /**
     * User-Agent used by {@code Chromium Runtime}.
     */
    public static final String USER_AGENT_PROPERTY =
            "jxbrowser.chromium.user-agent";

    /**
     * {@code Chromium Runtime} distribution directory.
     */
    public static final String CHROMIUM_DIR_PROPERTY =
            "jxbrowser.chromium.dir";

    /**
     * Chromium command line switches.
     */
    private static final Set<String> chromiumSwitches = new LinkedHashSet<String>();

    /**
     * Font Encoding.
     */
    private String defaultEncoding;

    /**
     * <code>true</code> if Java-script enabled, <code>false</code> otherwise.
     */
    private boolean javaScriptEnabled;

    /**
     * <code>true</code> if Java-script can open windows automatically,
     * <code>false</code> otherwise.
     */
    private boolean javaScriptCanOpenWindowsAutomatically;

    /**
     * <code>true</code> if {@code JavaScript} can access clipboard,
     * <code>false</code> otherwise.
     */
    private boolean javaScriptCanAccessClipboard;

    /**
     * <code>true</code> if loads images automatically, <code>false</code>
     * otherwise.
     */
    private boolean loadsImagesAutomatically;

    /**
     * <code>true</code> if images enabled, <code>false</code> otherwise.
     */
    private boolean imagesEnabled;

    /**
     * <code>true</code> if plugins enabled, <code>false</code> otherwise.
     */
    private boolean pluginsEnabled;

    /**
     * <code>true</code> if java enabled, <code>false</code> otherwise.
     */
    private boolean javaEnabled;

    /**
     * <code>true</code> if scripts can close windows automatically,
     * <code>false</code> otherwise.
     */
    private boolean allowScriptsToCloseWindows;

    /**
     * Makes sure that window.localStorage is accesible from web pages and that
     * the {@code window.localStorage} data is persisted on the disk.
     */
    private boolean localStorageEnabled;

    /**
     * <code>true</code> if {@code JavaScript} databases are enabled,
     * <code>false</code> otherwise.
     */
    private boolean databasesEnabled;

    /**
     * <code>true</code> if web audio API enabled, <code>false</code> otherwise.
     */
    private boolean webAudioEnabled;

    /**
     * <code>true</code> if application cache is enabled, <code>false</code>
     * otherwise.
     */
    private boolean applicationCacheEnabled;

    /**
     * <code>true</code> if page contents should be weakly trusted,
     * <code>false</code> otherwise. Does not affect the treatment of external
     * scripts, stylesheets, or plugin content.
     */
    private boolean allowDisplayingInsecureContent;

    /**
     * <code>true</code> if external scripts, stylesheets, or plugins can be
     * loaded from an insecure url (for example, from an <code>https://*</code>
     * page), <code>false</code> otherwise.
     */
    private boolean allowRunningInsecureContent;

    /**
     * Sets the directory in the file system where the Chromium and CEF specific
     * files are stored.
     *
     * @param chromiumDir path to the Chromium Embedded Framework distribution
     *                    package.
     * @throws IllegalArgumentException to indicate that provided
     *                                  <code>chromiumDir</code> is either
     *                                  {@code null} or empty.
     */
    public static void setChromiumDir(String chromiumDir) {
        // Stored as a JVM-wide system property, so it affects every later getChromiumDir call in
        // this process.
        if (chromiumDir == null) {
            throw new IllegalArgumentException(
                    "The chromiumDir parameter cannot be null.");
        } else if (chromiumDir.isEmpty()) {
            throw new IllegalArgumentException(
                    "The chromiumDir string cannot be empty.");
        }

        System.setProperty(CHROMIUM_DIR_PROPERTY, chromiumDir);
    }

    /**
     * Returns the directory in the file system where the Chromium and CEF
     * specific files are stored.
     * <p>
     * Default is <code>temp/jxbrowser-chromium-&lt;version&gt;/</code>.
     *
     * @return the directory in the file system where the CEF and Chromium
     * specific files are stored.
     */
    public static String getChromiumDir() {
        // When the property is unset, the default is computed anew on every call.
        return System.getProperty(CHROMIUM_DIR_PROPERTY, getDefaultChromiumDir());
    }

    /**
     * Sets the User-Agent used by {@code Chromium} based view.
     *
     * @param userAgent User-Agent used by {@code Chromium} based view.
     * @throws IllegalArgumentException to indicate that provided
     *                                  <code>userAgent</code> is either
     *                                  {@code null} or empty.
     */
    public static void setUserAgent(String userAgent) {
        if (userAgent == null) {
            throw new IllegalArgumentException(
                    "The userAgent parameter cannot be null.");
        } else if (userAgent.isEmpty()) {
            throw new IllegalArgumentException(
                    "The userAgent string cannot be empty.");
        }

        // Also stored as a system property. Without it, getUserAgent returns null.
        System.setProperty(USER_AGENT_PROPERTY, userAgent);
    }

    /**
     * Returns the User-Agent used by {@code Chromium based views}.
     * <p>
     * Default is <code>NULL</code>.
     *
     * @return the User-Agent used by {@code Chromium based views}.
     */
    public static String getUserAgent() {
        return System.getProperty(USER_AGENT_PROPERTY);
    }

    /**
     * Returns the default directory in the file system where the Chromium and
     * CEF specific files are stored.
     *
     * @return the default directory in the file system where the Chromium and
     * CEF specific files are stored.
     */
    public static String getDefaultChromiumDir() {
        // The directory name includes the build version, so each version has its own folder under
        // the JVM temp dir. For example, version V gives <tmpdir>/jxbrowser-chromium-V.
        final String version = ChromiumBuild.version();
        final String tmpDir = System.getProperty("java.io.tmpdir");

        final String dirName = "jxbrowser-chromium-" + version;
        final File dir = new File(tmpDir, dirName);
        return dir.getAbsolutePath();
    }

    /**
     * Returns the default directory in the file system where user's CEF data is stored.
     *
     * @return the default directory in the file system where user's CEF data is stored.
     */
    public static String getDefaultDataDir() {
        // The data folder is the "data" subdirectory of the default Chromium dir, not of any dir
        // set through setChromiumDir.
        final File dir = new File(getDefaultChromiumDir(), "data");
        return dir.getAbsolutePath();
    }

    public static String getDefaultAcceptLanguage() {
        final String country = System.getProperty("user.country");
        final String language = System.getProperty("user.language");
        // The result looks like "en-us": the language followed by the lowercased country. If
        // user.country is unset, this line throws a NullPointerException.
        return language + '-' + country.toLowerCase();
    }

    /**
     * Specifies chromium command line switches and their values.
     * <p/>
     * <p><strong>Note:</strong> this method must be called before creating any instances of
     * {@link Browser} or {@link BrowserFactory} classes.</p>
     * <p/>
     * <pre>
     *  BrowserPreferences.setChromiumSwitches(
     *     "--proxy-server=&quot;socks5://localhost:56793&quot;",
     *     "--host-resolver-rules=&quot;MAP * 192.168.0.1:8888&quot;");
     * </pre>
     *
     * @param switches chromium command line switches and their values.
     */
    public static void setChromiumSwitches(String... switches) {
        // A null array is rejected. An empty array is allowed and clears every switch.
        if (switches == null) {
            throw new IllegalArgumentException(
                    "The switches parameter cannot be null.");
        }

        // Each call replaces the previous switches rather than adding to them. The LinkedHashSet
        // keeps the given order and silently drops duplicates.
        chromiumSwitches.clear();
        Collections.addAll(chromiumSwitches, switches);
    }

    /**
     * Returns the list of chromium command line switches.
     *
     * @return the list of chromium command line switches.
     */
    public static List<String> getChromiumSwitches() {
        // Returns a copy, so changing the list does not affect the stored switches.
        return new ArrayList<String>(BrowserPreferences.chromiumSwitches);
    }

    /**
     * Returns the default encoding.
     *
     * @return default encoding used for rendering.
     */
    public String getDefaultEncoding() {
        return defaultEncoding;
    }

    /**
     * Returns {@code true} if JavaScript is enabled and {@code false}
     * otherwise.
     *
     * @return {@code true} if JavaScript is enabled and {@code false}
     * otherwise.
     */
    public boolean isJavaScriptEnabled() {
        return javaScriptEnabled;
    }

    /**
     * Returns {@code true} if JavaScript can open windows automatically and
     * {@code false} otherwise.
     *
     * @return {@code true} if JavaScript can open windows automatically and
     * {@code false} otherwise.
     */
    public boolean isJavaScriptCanOpenWindowsAutomatically() {
        return javaScriptCanOpenWindowsAutomatically;
    }

    /**
     * Returns {@code true} if loads images automatically and {@code false}
     * otherwise.
     *
     * @return {@code true} if loads images automatically and {@code false}
     * otherwise.
     */
    public boolean isLoadsImagesAutomatically() {
        return loadsImagesAutomatically;
    }

    /**
     * Returns {@code true} if images are enabled and {@code false} otherwise.
     *
     * @return {@code true} if images are enabled and {@code false} otherwise.
     */
    public boolean isImagesEnabled() {
        return imagesEnabled;
    }

    /**
     * Returns {@code true} if plugins are enabled and {@code false} otherwise.
     *
     * @return {@code true} if plugins are enabled and {@code false} otherwise.
     */
    public boolean isPluginsEnabled() {
        return pluginsEnabled;
    }

    /**
     * Returns {@code true} if java enabled and {@code false} otherwise.
     *
     * @return {@code true} if java enabled and {@code false} otherwise.
     */
    public boolean isJavaEnabled() {
        return javaEnabled;
    }

    /**
     * Returns {@code true} if scripts can close windows automatically and
     * {@code false} otherwise.
     *
     * @return {@code true} if scripts can close windows automatically and
     * {@code false} otherwise.
     */
    public boolean isAllowScriptsToCloseWindows() {
        return allowScriptsToCloseWindows;
    }

    /**
     * Returns {@code true} if JavaScript can access clipboard and {@code false}
     * otherwise.
     *
     * @return {@code true} if JavaScript can access clipboard and {@code false}
     * otherwise.
     */
    public boolean isJavaScriptCanAccessClipboard() {
        return javaScriptCanAccessClipboard;
    }

    /**
     * Returns {@code true} if local storage is enabled and {@code false}
     * otherwise.
     *
     * @return {@code true} if local storage is enabled and {@code false}
     * otherwise.
     */
    public boolean isLocalStorageEnabled() {
        return localStorageEnabled;
    }

    /**
     * Returns {@code true} if databases are enabled and {@code false}
     * otherwise.
     *
     * @return {@code true} if databases are enabled and {@code false}
     * otherwise.
     */
    public boolean isDatabasesEnabled() {
        return databasesEnabled;
    }

    /**
     * Returns {@code true} if web audio api is enabled and {@code false} otherwise.
     * <p>
     * Default is {@code false}.
     * </p>
     *
     * @return {@code true} if web audio api is enabled and {@code false} otherwise.
     */
    public boolean isWebAudioEnabled() {
        return webAudioEnabled;
    }

    /**
     * Returns {@code true} if application cache is enabled and {@code false}
     * otherwise.
     *
     * @return {@code true} if application cache is enabled and {@code false}
     * otherwise.
     */
    public boolean isApplicationCacheEnabled() {
        return applicationCacheEnabled;
    }

    /**
     * Returns {@code true} if {@code insecure display} is allowed and
     * {@code false} otherwise.
     * <p>
     * Default is {@code false}.
     *
     * @return {@code true} if {@code insecure display} is allowed and
     * {@code false} otherwise.
     */
    public boolean isAllowDisplayingInsecureContent() {
        return allowDisplayingInsecureContent;
    }

    /**
     * Returns {@code true} if running insecure content is allowed and
     * {@code false} otherwise.
     * <p>
     * Default is {@code false}.
     *
     * @return {@code true} if running insecure content is allowed and
     * {@code false} otherwise.
     */
    public boolean isAllowRunningInsecureContent() {
        return allowRunningInsecureContent;
    }

    /**
     * Sets specified default encoding.
     *
     * @param defaultEncoding default encoding into web page rendering.
     */
    public void setDefaultEncoding(String defaultEncoding) {
        this.defaultEncoding = defaultEncoding;
    }

    /**
     * Specifies whether JavaScript must be enabled or not.
     *
     * @param enabled {@code true} to enable JavaScript and {@code false}
     *                otherwise.
     */
    public void setJavaScriptEnabled(boolean enabled) {
        this.javaScriptEnabled = enabled;
    }

    /**
     * Specifies whether JavaScript can open windows automatically.
     *
     * @param canOpen {@code true} to allow {@code JavaScript} opening windows
     *                automatically and {@code false} otherwise.
     */
    public void setJavaScriptCanOpenWindowsAutomatically(boolean canOpen) {
        this.javaScriptCanOpenWindowsAutomatically = canOpen;
    }

    /**
     * Specifies whether images must be loaded automatically.
     *
     * @param load {@code true} to load images automatically and {@code false}
     *             otherwise.
     */
    public void setLoadsImagesAutomatically(boolean load) {
        this.loadsImagesAutomatically = load;
    }

    /**
     * Specifies whether images must be enabled or not.
     *
     * @param enabled {@code true} to enable images and {@code false} otherwise.
     * @see #setLoadsImagesAutomatically(boolean)
     */
    public void setImagesEnabled(boolean enabled) {
        this.imagesEnabled = enabled;
    }

    /**
     * Specifies whether plugins must be enabled or not.
     *
     * @param enabled {@code true} to enable plugins and {@code false}
     *                otherwise.
     */
    public void setPluginsEnabled(boolean enabled) {
        this.pluginsEnabled = enabled;
    }

    /**
     * Specifies whether java must be enabled or not.
     *
     * @param enabled {@code true} to enable java and {@code false} otherwise.
     */
    public void setJavaEnabled(boolean enabled) {
        this.javaEnabled = enabled;
    }

    /**
     * Specifies whether scripts can close windows or not.
     *
     * @param allow {@code true} to allow {@code scripts} closing windows and
     *              {@code false} otherwise.
     */
    public void setAllowScriptsToCloseWindows(boolean allow) {
        this.allowScriptsToCloseWindows = allow;
    }

    /**
     * Specifies whether {@code JavaScripts} can access clipboard or not.
     *
     * @param canAccess {@code true} to allow {@code JavaScript} accessing
     *                  clipboard and {@code false} otherwise.
     */
    public void setJavaScriptCanAccessClipboard(boolean canAccess) {
        this.javaScriptCanAccessClipboard = canAccess;
    }

    /**
     * Sets whether {@code local storage} is enabled or not.
     *
     * @param enable {@code true} to enable {@code local storage} and
     *               {@code false} otherwise.
     */
    public void setLocalStorageEnabled(boolean enable) {
        this.localStorageEnabled = enable;
    }

    /**
     * Specifies whether {@code JavaScriptDatabases} are enabled or not.
     *
     * @param enable {@code true} to enable {@code JavaScriptDatabases} and
     *               {@code false} otherwise.
     */
    public void setDatabasesEnabled(boolean enable) {
        this.databasesEnabled = enable;
    }

    /**
     * Specifies whether {@code web audio api} is enabled or not.
     *
     * @param webAudioEnabled {@code true} to enable {@code web audio api} and
     *                        {@code false} otherwise.
     */
    public void setWebAudioEnabled(boolean webAudioEnabled) {
        this.webAudioEnabled = webAudioEnabled;
    }

    /**
     * Specifies whether {@code application cache} is enabled or not.
     *
     * @param enable {@code true} to enable {@code application cache} and
     *               {@code false} otherwise.
     */
    public void setApplicationCacheEnabled(boolean enable) {
        this.applicationCacheEnabled = enable;
    }

    /**
     * Specifies whether {@code insecure display} is allowed or not.
     *
     * @param allow {@code true} to allow {@code insecure display} and
     *              {@code false} otherwise.
     */
    public void setAllowDisplayingInsecureContent(boolean allow) {
        this.allowDisplayingInsecureContent = allow;
    }

    /**
     * Specifies whether running of {@code insecure content} is allowed or not.
     *
     * @param allow {@code true} to allow running of {@code insecure content}
     *              and {@code false} otherwise.
     */
    public void setAllowRunningInsecureContent(boolean allow) {
        this.allowRunningInsecureContent = allow;
    }
}
