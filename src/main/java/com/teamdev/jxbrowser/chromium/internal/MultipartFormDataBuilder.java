/*
 * Turns maps of field names to value lists back into multipart/form-data text for one boundary,
 * and joins file names into a ';'-terminated list. Both buildKeyValues overloads write each part
 * through a private append helper that opens the part with CRLF and the dash-boundary. They then
 * add the closing delimiter and strip the first two characters, so the text starts directly with
 * the first boundary.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serializes form fields as multipart/form-data text delimited by the given boundary; each part
 * opens with CRLF then "--" + boundary, and the body ends with "--" + boundary + "--" + CRLF.
 */
public class MultipartFormDataBuilder implements PostDataBuilder {

    /**
     * Written after "--" at the start of each part and in the closing delimiter; it is not checked
     * for null or for appearing inside a value.
     */
    private final String boundary;

    public MultipartFormDataBuilder(String boundary) {
        this.boundary = boundary;
    }

    /**
     * {@inheritDoc}
     */
    public String buildKeyValues(Map<String, List<String>> map) {
        StringBuilder output = new StringBuilder();

        Iterator<Map.Entry<String, List<String>>> it = map.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, List<String>> pair = it.next();
            String key = pair.getKey();
            List<String> values = pair.getValue();
            for (String value : values) {
                appendKeyValue(key, value, output);
            }
        }

        // With an empty map no part is written, so once the leading CRLF is removed the result is
        // just "--" + boundary + "--" CRLF.
        output.append("\r\n");
        output.append("--").append(boundary).append("--\r\n");

        // Clean up leading "\r\n".
        output.delete(0, 2); // ignore return value

        return output.toString();
    }

    /**
     * {@inheritDoc}
     */
    public String buildKeyValues(Map<String, List<String>> map, Map<String, List<String>> filesMap) {
        StringBuilder output = new StringBuilder();

        Iterator<Map.Entry<String, List<String>>> it = map.entrySet().iterator();

        // Serialize key-value pairs.
        while (it.hasNext()) {
            Map.Entry<String, List<String>> pair = it.next();
            String key = pair.getKey();
            List<String> values = pair.getValue();
            for (String value : values) {
                appendKeyValue(key, value, output);
            }
        }

        // File parts always come after every value part, whatever the key order in either map.
        it = filesMap.entrySet().iterator();

        // Serialize file entries.
        while (it.hasNext()) {
            Map.Entry<String, List<String>> pair = it.next();
            String key = pair.getKey();
            List<String> files = pair.getValue();
            for (String fileName : files) {
                appendKeyFile(key, fileName, output);
            }
        }

        output.append("\r\n");
        output.append("--").append(boundary).append("--\r\n");

        // Clean up leading "\r\n".
        output.delete(0, 2); // ignore return value

        return output.toString();
    }

    // File contents are not written, only the part headers.
    private void appendKeyFile(String key, String fileName, StringBuilder output) {
        // A part with an empty key is skipped entirely. Otherwise the header block ends with a
        // bare "Content-Type: " line and a blank line, so the part body stays empty.
        if (!key.isEmpty()) {
            output.append("\r\n");
            output.append("--").append(boundary).append("\r\n");
            output.append("Content-Disposition: form-data; name=\"").append(key).append('"').append(';');
            output.append(" filename=\"").append(fileName).append('"');
            output.append("\r\n").append("Content-Type: ").append("\r\n");
            output.append("\r\n");
        }
    }

    /**
     * Each value part is a name header, a blank line, then the raw value with no escaping. The
     * CRLF that ends the value comes from the next part or from the closing lines.
     */
    private void appendKeyValue(String key, String value, StringBuilder output) {
        output.append("\r\n");
        output.append("--").append(boundary).append("\r\n");
        output.append("Content-Disposition: form-data; name=\"").append(key).append('"');
        output.append("\r\n").append("\r\n");
        output.append(value);
    }

    /**
     * {@inheritDoc}
     */
    public String buildFileList(Map<String, List<String>> files) {

        StringBuilder output = new StringBuilder();

        Iterator<Map.Entry<String, List<String>>> it = files.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, List<String>> pair = it.next();
            String key = pair.getKey();
            List<String> fileNames = pair.getValue();
            // Empty keys are dropped, as in appendKeyFile. Example: {"a": ["x.txt", "y.txt"], "":
            // ["z"]} gives "x.txt;y.txt;". MultipartFormDataParser.parseFiles splits this text on
            // ';' and hands out one token per file part, in order.
            if (!key.isEmpty()) {
                for (String fileName : fileNames) {
                    output.append(fileName).append(";");
                }
            }
        }

        return output.toString();
    }

}
