/*
 * Lets a caller install a PluginFilter and list the available plugins as PluginInfo objects.
 */
package com.teamdev.jxbrowser.chromium;

import java.util.List;

public interface PluginManager {
    void setPluginFilter(PluginFilter pluginFilter);

    List<PluginInfo> getPluginsInfo();
}
