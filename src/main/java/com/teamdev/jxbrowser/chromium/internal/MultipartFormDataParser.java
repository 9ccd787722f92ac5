package com.teamdev.jxbrowser.chromium.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * <p/>
 * RFC 2046 Section 5.1 defines the multipart entity as follows:
 * <pre>
 * multipart-body := [preamble CRLF]
 *                   dash-boundary transport-padding CRLF
 *                   body-part *encapsulation
 *                   close-delimiter transport-padding
 *                   [CRLF epilogue]
 * </pre>
 * Where:
 * <li> <i>body-part</i> - contains {@code <field>} key-value pair which opens with "Content-Disposition: form-data". </li>
 * <li> <i>encapsulation</i> - starts with a boundary and contains a body-part. </li>
 * <li> <i>dash-boundary</i> - is "--" + {@code <boundary>}.
 * <li> <i>close-delimiter</i> - is "--" + {@code <boundary>} + "--" + CRLF. </li>
 * <p><i>transport-padding</i> and <i>preamble</i> are ignored by the parser. </p>
 */
public class MultipartFormDataParser implements PostDataParser {

    private final String boundary;
    private final String closingDelimiter;

    /**
     * Allocates {@code MultipartFormDataParser} instance up for {@code <boundary>}.
     *
     * @param boundary Multipart boundary.
     */
    public MultipartFormDataParser(String boundary) {
        this.boundary = boundary;
        this.closingDelimiter = boundary + "--" + "\r\n";
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, List<String>> parseData(String input) {
        // Only the first part needs its leading dash-boundary; every later part keeps the boundary
        // as its prefix.
        Map<String, List<String>> out = new HashMap<String, List<String>>();

        String part = nextPart(input);
        // A body without a part or the close delimiter this parser expects gives an empty map.
        if (part == null) {
            return out;
        }

        while (true) {
            // For a part with no blank line after its headers the key is "" and the part is
            // skipped.
            String key = getFieldName(part);

            if (!isFilePart(part) && !key.isEmpty()) {

                String value = "";

                int pos = part.indexOf("\r\n\r\n");
                if (pos != -1) {
                    // The value is everything after the first blank line, less the CRLF that
                    // belongs to the next boundary; line breaks inside the value stay.
                    value = part.substring(pos + "\r\n\r\n".length());
                    if (value.endsWith("\r\n")) {
                        value = value.substring(0, value.length() - "\r\n".length());
                    }
                }

                // Get key
                List<String> list = out.get(key);

                // A new list is made because Arrays.asList returns a fixed-size list that cannot
                // take add.
                if (list != null) {
                    list = new ArrayList<String>(list);
                    list.add(value);
                    out.put(key, list);

                } else {
                    out.put(key, Arrays.asList(value));
                }
            }

            // Update data by removing a part on every iteration.
            input = input.substring(part.length());

            part = nextPart(input);

            if (part == null) {
                // Shouldn't be the case. Data should include closing delimiter.
                // Return empty map in that case.
                out.clear();
                break;
            }

            if (part.equals(closingDelimiter)) {
                break;
            }
        }

        return out;
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, List<String>> parseFiles(String input, String fileList) {
        Map<String, List<String>> out = new HashMap<String, List<String>>();

        // File names are assigned to file parts in order; with fewer names than parts the
        // remaining parts get "".
        StringTokenizer st = new StringTokenizer(fileList, ";");

        String part = nextPart(input);
        // A body without a part or the close delimiter this parser expects gives an empty map.
        if (part == null) {
            return out;
        }

        while (true) {
            String key = getFieldName(part);

            if (isFilePart(part)) {

                String value = "";

                if (st.hasMoreTokens()) {
                    value = st.nextToken();
                }

                // Get key
                if (!key.isEmpty()) {

                    List<String> list = out.get(key);

                    if (list != null) {
                        list = new ArrayList<String>(list);
                        list.add(value);
                        out.put(key, list);

                    } else {
                        out.put(key, Arrays.asList(value));
                    }
                }
            }

            // Update data by removing a part on every iteration.
            input = input.substring(part.length());

            part = nextPart(input);

            if (part == null) {
                // Shouldn't be the case. Data should include closing delimiter.
                // Return empty map in that case.
                out.clear();
                break;
            }

            if (part.equals(closingDelimiter)) {
                break;
            }
        }

        return out;
    }

    /**
     * Returns the next part of the body data, triggering by boundary:
     * <pre>
     * dash-boundary := "--" + <boundary>
     * </pre>
     * <p/>
     * <p/>
     * <b>Note:</b> this method leaves {@code dash-boundary} in the part's prefix.
     *
     * @param input Partially unparsed data of POST body.
     * @return The next part. Can be null if RFC is broken and closing delimiter is missed.
     */
    private String nextPart(String input) {
        int pos = 0;

        // The search starts past the current boundary so the boundary at the front of the input is
        // not matched again; pos + boundary.length() is just boundary.length() here.
        pos = input.indexOf(boundary, pos + boundary.length());

        if (pos != -1) {
            return input.substring(0, pos);
        }

        // After the last part only the close delimiter remains: boundary + "--" + CRLF with no
        // leading "--", since the two dashes before it end the previous part.
        if (input.equals(closingDelimiter)) {
            return closingDelimiter;
        }

        return null;
    }

    private static boolean isFilePart(String part) {
        String header = headerSection(part);
        if (header != null) {
            return header.contains(" filename=\"")
                    && header.contains("Content-Type:");
        }
        return false;
    }

    private static String headerSection(String part) {
        // The last blank line is used, so a value containing a blank line would be counted as part
        // of the header section.
        int pos = part.lastIndexOf("\r\n\r\n");

        if (pos != -1) {
            return part.substring(0, pos);
        }

        return null;
    }

    private static String getFieldName(String part) {
        String key = "";
        String header = headerSection(part);

        if (header != null) {
            String name = " name=\"";
            // If " name=\"" is missing, indexOf gives -1 and pos lands at name.length() - 1, not a
            // clean failure.
            int pos = header.indexOf(name) + name.length();
            // The start index is taken from header but applied to part; this works because header
            // is a prefix of part.
            key = part.substring(pos, header.indexOf('\"', pos));
        }

        return key;
    }

}
