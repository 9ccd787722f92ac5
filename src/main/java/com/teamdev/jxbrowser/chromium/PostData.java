package com.teamdev.jxbrowser.chromium;

/**
 * The body of a POST request: {@link RawData}, {@link FormData} or {@link MultipartFormData}.
 */
public interface PostData {
    /**
     * This tells which of the three body kinds this is.
     */
    PostDataContentType getContentType();
}
