package com.teamdev.jxbrowser.chromium;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads one manifest section, "Name: value" lines where a line starting with a space continues
 * the value before it, and gives its values by name.
 * <p>
 * {@link #decode} and {@link #encode} return their argument unchanged: the names written in
 * encoded form in this library are used as written.
 */
public final class StringCodec {

    private final Map<String, String> values = new HashMap<String, String>();

    /**
     * The stream is read to its end with the platform's default charset and is not closed here, so
     * the caller still owns it.
     */
    public StringCodec(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String name = null;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            // A continuation line counts only after a named line. Its single leading space is
            // dropped, so "Name: ab" followed by " cd" gives "abcd".
            if (line.startsWith(" ") && name != null) {
                // The lookup is never null, because name is only set right after its value is put.
                values.put(name, values.get(name) + line.substring(1));
                continue;
            }
            // The split is at the first colon, so values may hold colons. A line with no colon, or
            // one starting with a colon, is skipped, and a repeated name keeps its last value.
            int colon = line.indexOf(':');
            if (colon > 0) {
                name = line.substring(0, colon).trim();
                values.put(name, line.substring(colon + 1).trim());
            }
        }
    }

    /**
     * Returns the value of the given name, or null if the section has none.
     */
    public String getValue(String name) {
        return values.get(name);
    }

    /**
     * This is the identity function; any null passes through.
     */
    public static String decode(String text) {
        return text;
    }

    public static String encode(String text) {
        return text;
    }
}
