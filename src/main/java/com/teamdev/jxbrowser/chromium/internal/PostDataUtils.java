/*
 * Static helpers for form post data. They read the content type and boundary from a Content-Type
 * header, generate boundaries and compare key-to-values maps. They also move values between
 * FormData or MultipartFormData objects and sorted maps. copyPostData combines buildKeyValuesMap
 * and buildFilesMap with initializeFormData to produce a new object of the same post data kind.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.FormData;
import com.teamdev.jxbrowser.chromium.MultipartFormData;
import com.teamdev.jxbrowser.chromium.PostData;
import com.teamdev.jxbrowser.chromium.PostDataContentType;
import com.teamdev.jxbrowser.chromium.RawData;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class PostDataUtils {

  public static PostDataContentType getPostDataTypeFromHeader(String header) {
    if (header == null) {
      return null;
    }
    // Matching is by substring and url-encoded is checked first, so a header naming both types
    // maps to FORM_URL_ENCODED; any other non-null header, including an empty one, is PLAIN_TEXT.
    if (header.contains("application/x-www-form-urlencoded")) {
      return PostDataContentType.FORM_URL_ENCODED;
    }
    if (header.contains("multipart/form-data")) {
      return PostDataContentType.MULTIPART_FORM_DATA;
    }
    return PostDataContentType.PLAIN_TEXT;
  }

  public static String getBoundaryFromContentHeader(String contentHeader) {
    // Headers that are not multipart, including null, give null.
    if (getPostDataTypeFromHeader(contentHeader) == PostDataContentType.MULTIPART_FORM_DATA) {
      String boundaryPrefix = "boundary=";
      int i = contentHeader.indexOf(boundaryPrefix);
      // Returns everything after "boundary=" up to the end of the header, so "multipart/form-data;
      // boundary=abc" gives "abc".
      return contentHeader.substring(i + boundaryPrefix.length());
    }
    return null;
  }

  /**
   * Two maps count as equal when they have the same keys and, for each key, each list contains
   * every element of the other; order and repeats are ignored, so [a, b] equals [b, a, a].
   */
  public static boolean isKeyValuePairsEquals(Map<String, List<String>> map1,
                                              Map<String, List<String>> map2) {
    if (map1.size() != map2.size()) {
      return false;
    }

    for (Map.Entry<String, List<String>> entry : map1.entrySet()) {
      String key = entry.getKey();
      if (!map2.containsKey(key)) {
        return false;
      }

      List<String> list1 = entry.getValue();
      List<String> list2 = map2.get(key);

      boolean firstContainsSecond = list1.containsAll(list2);
      boolean secondContainsFirst = list2.containsAll(list1);
      if (!firstContainsSecond || !secondContainsFirst) {
        // There are different key-values.
        return false;
      }
    }
    return true;
  }

  /**
   * Character codes that the boundary suffix is drawn from.
   */
  private static final int[] boundaryChars = {
      0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4A, 0x4B, 0x4C,
      0x4D, 0x4E, 0x4F, 0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58,
      0x59, 0x5A, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6A,
      0x6B, 0x6C, 0x6D, 0x6E, 0x6F, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76,
      0x77, 0x78, 0x79, 0x7A, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37,
      0x38, 0x39, 0x41, 0x42
  };

  public static String generateUniqueBoundary() {
    Random random = new SecureRandom();
    StringBuilder builder = new StringBuilder();
    builder.append("----WebKitFormBoundary");
    // Appends 16 entries picked uniformly from boundaryChars by SecureRandom after the fixed
    // prefix.
    for (int i = 0; i < 16; i++) {
      builder.append((char)boundaryChars[random.nextInt(boundaryChars.length)]);
    }
    return builder.toString();
  }

  public static void initializeFormData(FormData formData,
                                        Map<String, List<String>> keyValues) {
    // Clears existing pairs first so the form mirrors keyValues exactly; each list is passed on as
    // an array.
    formData.removeAllPairs();
    for (Map.Entry<String, List<String>> entry : keyValues.entrySet()) {
      formData.setPair(
          entry.getKey(), entry.getValue().toArray(new String[entry.getValue().size()]));
    }
  }

  public static void initializeFormData(MultipartFormData multipartFormData,
                                        Map<String, List<String>> keyValues,
                                        Map<String, List<String>> files) {
    // Clears the file pairs here, while the FormData overload clears the ordinary pairs, so both
    // kinds are replaced.
    multipartFormData.removeAllFilePairs();
    initializeFormData(multipartFormData, keyValues);
    for (Map.Entry<String, List<String>> entry : files.entrySet()) {
      multipartFormData.setFilePair(entry.getKey(),
                                    entry.getValue().toArray(new String[entry.getValue().size()]));
    }
  }

  public static Map<String, List<String>> buildKeyValuesMap(FormData formData) {
    // The TreeMap orders keys alphabetically, and each value list is a new ArrayList separate from
    // the form's own collection.
    Map<String, List<String>> keyValues = new TreeMap<String, List<String>>();
    for (String key : formData.getPairKeys()) {
      List<String> values = new ArrayList<String>(formData.getPairValues(key));
      keyValues.put(key, values);
    }
    return keyValues;
  }

  public static Map<String, List<String>> buildFilesMap(MultipartFormData multipartFormData) {
    Map<String, List<String>> files = new TreeMap<String, List<String>>();
    for (String key : multipartFormData.getFileKeys()) {
      List<String> values = new ArrayList<String>(multipartFormData.getFiles(key));
      files.put(key, values);
    }
    return files;
  }

  public static PostData copyPostData(PostData postData) {
    PostData copy;
    // MultipartFormData is tested before FormData because it is used wherever FormData is
    // expected; reversing the tests would copy it without its files.
    if (postData instanceof MultipartFormData) {
      MultipartFormData multipartFormData = new MultipartFormData();
      initializeFormData(multipartFormData,
                         buildKeyValuesMap((MultipartFormData)postData),
                         buildFilesMap((MultipartFormData)postData));
      copy = multipartFormData;
    } else if (postData instanceof FormData) {
      FormData formData = new FormData();
      initializeFormData(formData, buildKeyValuesMap((FormData)postData));
      copy = formData;
    } else {
      // Raw data.
      copy = new RawData(((RawData)postData).getData());
    }
    return copy;
  }
}
