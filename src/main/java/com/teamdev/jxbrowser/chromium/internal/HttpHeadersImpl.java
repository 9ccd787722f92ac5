/*
 * Keeps HTTP header name/value pairs in a TreeMap ordered by String.CASE_INSENSITIVE_ORDER, so
 * lookups, replacement and removal ignore the case of names. It converts the pairs to and from a
 * flat text form of "Name: value" rows. setHeader is the single write path and rejects null or
 * empty names and null values. buildFromString feeds parsed rows through setHeader, and
 * getStringRepresentation writes the rows back in case-insensitive name order.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.HttpHeaders;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class HttpHeadersImpl implements HttpHeaders {

    private static final Pattern newlinePattern = Pattern.compile("\r\n");

    private final Map<String, String> headers;

    public HttpHeadersImpl() {
        // With this comparator, setting "Content-Type" after "content-type" replaces the value but
        // keeps the first-stored spelling of the key.
        headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    }

    @Override
    public void setHeader(String name, String value) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Header name cannot be null or empty.");
        }
        if (value == null) {
            throw new IllegalArgumentException("Header value cannot be null");
        }
        headers.put(name, value);
    }

    @Override
    public String removeHeader(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Header name cannot be null or empty.");
        }
        return headers.remove(name);
    }

    @Override
    public void removeAll() {
        headers.clear();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns a HashMap copy, so callers can't change this object; the copy loses
        // case-insensitive lookup and ordering.
        return new HashMap<String, String>(headers);
    }

    @Override
    public boolean containsHeader(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Header name cannot be null or empty.");
        }
        return headers.containsKey(name);
    }

    @Override
    public String getHeader(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Header name cannot be null or empty.");
        }
        return headers.get(name);
    }

    public String getStringRepresentation(String validNewline) {
        StringBuilder buffer = new StringBuilder();
        // Each row is followed by validNewline, then the final separator is removed; two headers
        // joined with "\r\n" give "A: 1\r\nB: 2". An empty map yields an empty string.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            buffer.append(entry.getKey())
                    .append(": ")
                    .append(entry.getValue())
                    .append(validNewline);
        }
        int i = buffer.lastIndexOf(validNewline);
        if (i != -1) {
            buffer.delete(i, i + validNewline.length());
        }
        return buffer.toString();
    }

    public static HttpHeadersImpl buildFromString(String headers) {
        int separatorIndex;
        HttpHeadersImpl httpHeaders = new HttpHeadersImpl();
        // Rows are split on CRLF only and empty rows are skipped. Each row is cut at the first ":
        // ", so "Host: a: b" gives the name "Host" and the value "a: b". A non-empty row without
        // ": " makes indexOf return -1, and substring then throws.
        for (String row : newlinePattern.split(headers)) {
            if (!row.isEmpty()) {
                separatorIndex = row.indexOf(": ");
                String key = row.substring(0, separatorIndex);
                String value = row.substring(separatorIndex + 2);
                httpHeaders.setHeader(key, value);
            }
        }
        return httpHeaders;
    }
}
