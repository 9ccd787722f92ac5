/*
 * Splits a URL-encoded form string into a map, sorted by key, from each decoded key to its decoded
 * values in order of appearance.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class URLEncodedDataParser implements PostDataParser {

  public URLEncodedDataParser() {

  }


  /**
   * For example, "b=2&a=1&a=x%26y" gives {a: [1, x&y], b: [2]}. StringTokenizer skips the empty
   * segment in "&&", and a segment without '=' is stored under key "" with value "".
   */
  public Map<String, List<String>> parseData(String data) {
    Map<String, List<String>> keyValues = new TreeMap<String, List<String>>();
    StringTokenizer st = new StringTokenizer(data, "&");

    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      String key = decodeKey(token);
      String value = decodeValue(token);
      List<String> values = keyValues.get(key);

      if(values != null) {
        // Lists first put in the map come from Arrays.asList and cannot grow. A repeated key
        // therefore copies its list into an ArrayList before adding the new value.
        List<String> newList = new ArrayList(values);
        newList.add(value);
        keyValues.put(key, newList);
      } else {
        keyValues.put(key, Arrays.asList(new String[]{value}));
      }
    }

    return keyValues;
  }

  private static String decodeKey(String data) {
    String key = "";
    // Only the first '=' splits the segment, so "k=v=w" gives key "k", and decoding turns '+' into
    // a space.
    int keyDelimiter = data.indexOf('=');
    if(keyDelimiter != -1) {
      String encodeKey = data.substring(0, keyDelimiter);

      try {
        key = URLDecoder.decode(encodeKey, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        // UTF-8 is always supported.
      }
    }
    return key;
  }

  private static String decodeValue(String data) {
    String value = "";
    int valueDelimiter = data.indexOf('=');
    if(valueDelimiter != -1) {
      // Everything after the first '=' is the value, so "k=v=w" gives "v=w".
      String encodeValue = data.substring(valueDelimiter + 1);

      try {
        value = URLDecoder.decode(encodeValue, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        // UTF-8 is always supported.
      }
    }
    return value;
  }

  public Map<String, List<String>> parseFiles(String files, String boundary) {
    return new HashMap<String, List<String>>();
  }
}
