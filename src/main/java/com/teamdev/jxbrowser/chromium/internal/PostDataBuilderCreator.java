package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.HttpHeaders;
import com.teamdev.jxbrowser.chromium.PostDataContentType;

/**
 * The helper class that allows to hide the logic for creation proper implementation of
 * the PostDataBuilder interface based on the provided content type.
 */
public class PostDataBuilderCreator {
  /**
   * Makes the Content-Type header agree with contentType and returns the matching builder. A
   * missing header is treated as a mismatch and gets written.
   */
  public static PostDataBuilder create(PostDataContentType contentType, HttpHeaders headers) {
    String header = headers.getHeader("Content-Type");
    PostDataContentType headerContentType = PostDataUtils.getPostDataTypeFromHeader(header);
    if (contentType == PostDataContentType.MULTIPART_FORM_DATA) {
      String boundary;
      if (headerContentType == contentType) {
        // An existing multipart header keeps its boundary so that the body and the header stay
        // consistent.
        boundary = PostDataUtils.getBoundaryFromContentHeader(header);
      } else {
        // Headers contains different content type, rewrite it based on the provided type.
        boundary = PostDataUtils.generateUniqueBoundary();
        headers.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
      }
      return new MultipartFormDataBuilder(boundary);
    } else if (contentType == PostDataContentType.FORM_URL_ENCODED) {
      if (headerContentType != contentType) {
        headers.setHeader("Content-Type", "application/x-www-form-urlencoded");
      }
      return new URLEncodedBuilder();
    } else {
      // Plain text has no builder; only the header is corrected and null is returned.
      if (headerContentType != contentType) {
        headers.setHeader("Content-Type", "text/plain");
      }
    }
    return null;
  }
}
