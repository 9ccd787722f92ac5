/*
 * Turns FormData and MultipartFormData into a request body with the PostDataBuilder that
 * PostDataBuilderCreator picks for the content type. The body is then parsed back with
 * PostDataFactory and must equal the original. For multipart data, file pairs go into both the
 * body and a separate file list that the parser also receives.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.FormData;
import com.teamdev.jxbrowser.chromium.MultipartFormData;
import com.teamdev.jxbrowser.chromium.PostData;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * Form data a NetworkDelegate sets is built into a body the way NetworkDelegateImpl builds it,
 * and parsing that body gives the same form data back.
 */
public class PostDataRoundTripTest {

    @Test
    public void urlEncodedFormRoundTrips() {
        FormData data = new FormData();
        data.setPair("a", "1", "2");
        // A key with a space and a value holding &, =, a space and ü must survive encoding and
        // decoding unchanged.
        data.setPair("b c", "x&y=z \u00fc");
        assertEquals(data, roundTrip(data));
    }

    @Test
    public void multipartFormRoundTrips() {
        MultipartFormData data = new MultipartFormData();
        data.setPair("a", "1", "2");
        data.setPair("b", "x y");
        // Embedded CRLFs inside a part value must not be taken for part delimiters when parsing.
        data.setPair("text", "line one\r\nline two\r\n");
        data.setFilePair("f", "a.txt", "b.txt");
        PostData parsed = roundTrip(data);
        assertEquals(data, parsed);
        // The files under "f" are compared directly as well as through whole-object equality.
        assertEquals(data.getFiles("f"), ((MultipartFormData) parsed).getFiles("f"));
        // An empty form, its close delimiter without the optional CRLF.
        assertEquals(new MultipartFormData(), PostDataFactory.createPostData(
                "multipart/form-data; boundary=abc", "--abc--", ""));
    }

    private static PostData roundTrip(FormData data) {
        HttpHeadersImpl headers = new HttpHeadersImpl();
        // The builder writes the Content-Type header into headers, and the parse step reads it
        // back from there.
        PostDataBuilder builder = PostDataBuilderCreator.create(data.getContentType(), headers);
        Map<String, List<String>> pairs = PostDataUtils.buildKeyValuesMap(data);
        String body;
        String fileList = "";
        if (data instanceof MultipartFormData) {
            Map<String, List<String>> files = PostDataUtils.buildFilesMap((MultipartFormData) data);
            body = builder.buildKeyValues(pairs, files);
            fileList = builder.buildFileList(files);
        } else {
            body = builder.buildKeyValues(pairs);
        }
        return PostDataFactory.createPostData(headers.getHeader("Content-Type"), body, fileList);
    }
}
