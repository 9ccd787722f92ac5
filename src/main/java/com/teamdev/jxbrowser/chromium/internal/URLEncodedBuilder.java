/*
 * Turns a map of keys to value lists into a URL-encoded form string with one key=value pair per
 * value. URLEncoder with UTF-8 encodes both the keys and the values.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class URLEncodedBuilder implements PostDataBuilder {
    public URLEncodedBuilder() {

    }

    /**
     * For example, {"a": ["1", "2"], "b c": ["x&y"]} builds "a=1&a=2&b+c=x%26y", with pairs in the
     * map's iteration order. A key with an empty list adds nothing, and an empty map gives "".
     */
    public String buildKeyValues(Map<String, List<String>> keyValues) {
        StringBuilder sb = new StringBuilder();
        Character paramDelim = '&';
        Character keyValueDelim = '=';
        Iterator it = keyValues.entrySet().iterator();

        while(true) {
            if(!it.hasNext()) {
                String result = sb.toString();
                if(result.isEmpty()) {
                    return result;
                } else {
                    // Drop the trailing parameter delimiter.
                    int di = result.lastIndexOf(paramDelim.charValue());
                    // Encoding turns any '&' in keys or values into %26, so the last '&' is always
                    // the one appended after the final pair.
                    return result.substring(0, di);
                }
            }

            Map.Entry entry = (Map.Entry)it.next();

            try {
                String encodedKey = URLEncoder.encode((String)entry.getKey(), "UTF-8");
                Iterator iterator = ((List)entry.getValue()).iterator();

                while(iterator.hasNext()) {
                    String value = (String)iterator.next();
                    String encoded = URLEncoder.encode(value, "UTF-8");
                    sb.append(encodedKey).append(keyValueDelim).append(encoded).append(paramDelim);
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    public String buildKeyValues(Map<String, List<String>> keyValues, Map<String, List<String>> keys) {
        return null;
    }

    public String buildFileList(Map<String, List<String>> filesList) {
        return null;
    }
}
