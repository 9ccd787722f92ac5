/*
 * Picks a PostDataParser from a Content-Type header value and returns null for plain text or a
 * null header.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.PostDataContentType;

public class PostDataParserCreator {
  public static PostDataParser create(String contentType) {
    PostDataParser parser = null;
    PostDataContentType type = PostDataUtils.getPostDataTypeFromHeader(contentType);
    if (type == PostDataContentType.MULTIPART_FORM_DATA) {
      // Prepends "--" because multipart delimiter lines are the boundary preceded by two hyphens.
      String boundary = "--" + PostDataUtils.getBoundaryFromContentHeader(contentType);
      parser = new MultipartFormDataParser(boundary);
    } else if (type == PostDataContentType.FORM_URL_ENCODED) {
      parser = new URLEncodedDataParser();
    }
    return parser;
  }
}
