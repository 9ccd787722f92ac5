/*
 * Contract for turning a request body into key-to-values maps, one for fields and one for files.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.util.List;
import java.util.Map;

public interface PostDataParser {

  public Map<String, List<String>> parseData(String body);

  public Map<String, List<String>> parseFiles(String boundary, String body);
}
