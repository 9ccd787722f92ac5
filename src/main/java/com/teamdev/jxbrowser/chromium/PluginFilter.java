package com.teamdev.jxbrowser.chromium;

/**
 * Decides which plugins a page may use.
 */
public interface PluginFilter {
    /**
     * Returning false keeps the page from using the plugin.
     */
    boolean isPluginAllowed(PluginInfo pluginInfo);
}
