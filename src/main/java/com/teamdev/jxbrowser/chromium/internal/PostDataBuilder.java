package com.teamdev.jxbrowser.chromium.internal;

import java.util.List;
import java.util.Map;

/**
 * Builds a POST body, and the list of its file names, from form fields.
 */
public interface PostDataBuilder {

    String buildKeyValues(Map<String, List<String>> keyValues);

    String buildKeyValues(Map<String, List<String>> keyValues, Map<String, List<String>> files);

    /**
     * Gives only the file names from the files map, apart from the body.
     */
    String buildFileList(Map<String, List<String>> files);
}
