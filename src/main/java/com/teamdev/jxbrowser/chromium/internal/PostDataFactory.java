package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.FormData;
import com.teamdev.jxbrowser.chromium.MultipartFormData;
import com.teamdev.jxbrowser.chromium.PostData;
import com.teamdev.jxbrowser.chromium.RawData;

/**
 * Turns a POST body into the {@link PostData} a NetworkDelegate sees: multipart bodies give
 * {@link MultipartFormData}, URL-encoded ones {@link FormData}, anything else {@link RawData}.
 */
public final class PostDataFactory {

    public static PostData createPostData(String contentType, String body, String fileList) {
        PostDataParser parser = PostDataParserCreator.create(contentType);
        // Tested before the null check: a multipart parser is also non-null and would otherwise
        // lose its files.
        if (parser instanceof MultipartFormDataParser) {
            return new MultipartFormData(parser.parseData(body), parser.parseFiles(body, fileList));
        }
        if (parser != null) {
            return new FormData(parser.parseData(body));
        }
        // No parser for the content type, so the body passes through as raw text.
        return new RawData(body);
    }
}
