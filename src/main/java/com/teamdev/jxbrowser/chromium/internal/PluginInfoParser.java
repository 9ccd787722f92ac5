/*
 * Turns a delimited plugin description string into PluginInfo objects. parsePluginsInfo splits the
 * whole string on "|" and passes each record to parsePluginInfo. parsePluginInfo splits a record
 * on "jxb-field" into name, path, version, description and a MIME list whose entries are separated
 * by "jxb-part". Records that fail to parse are logged and left out, so the returned list holds
 * only records that parsed.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.PluginInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class PluginInfoParser {
  private static final Logger logger = LoggerProvider.getBrowserLogger();

  public static final String PLUGIN_DELIMITER = "|";
  public static final String MIME_TYPE_DELIMITER = "jxb-part";
  public static final String FIELD_DELIMITER = "jxb-field";
  private static final Pattern fieldDelimiterPattern = Pattern.compile("jxb-field");
  private static final Pattern mimeTypeDelimiterPattern = Pattern.compile("jxb-part");


  public static List<PluginInfo> parsePluginsInfo(String info) {
    List<PluginInfo> plugins = new ArrayList<PluginInfo>();
    // StringTokenizer skips empty tokens, so a leading, trailing or doubled "|" produces no extra
    // records.
    StringTokenizer tokenizer = new StringTokenizer(info, PLUGIN_DELIMITER);
    while (tokenizer.hasMoreTokens()) {
      String pluginInfo = tokenizer.nextToken();
      PluginInfo plugin = parsePluginInfo(pluginInfo);
      if (plugin != null) {
        plugins.add(plugin);
      }
    }
    return plugins;
  }

  public static PluginInfo parsePluginInfo(String plugin) {
    try {
      // The MAX_VALUE limit keeps trailing empty fields, so a record with an empty MIME field
      // still gives five parts; for example, "Njxb-field/pjxb-field1jxb-fielddjxb-field" gives
      // five parts, the last one empty.
      String[] parts = fieldDelimiterPattern.split(plugin, Integer.MAX_VALUE);
      if (parts.length != 5) {
        logger.log(Level.SEVERE, "Failed to parse the '" + plugin + "' plugin representation.");
        return null;
      }

      String name = parts[0];
      String path = parts[1];
      String version = parts[2];
      String description = parts[3];

      String mimeTypes = parts[4];
      List<String> allMimeTypes = new ArrayList<String>();
      // Without a limit, split drops trailing empty strings, but an empty MIME field still yields
      // a one-element list holding "".
      Collections.addAll(allMimeTypes, mimeTypeDelimiterPattern.split(mimeTypes));
      return new PluginInfo(name, path, version, description, allMimeTypes);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Failed to parse the '" + plugin + "' plugin representation", e);
    }
    return null;
  }
}
