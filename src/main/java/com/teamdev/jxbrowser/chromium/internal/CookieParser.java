/*
 * Converts cookies to and from a line-based text form in which each cookie is one line of eight
 * "key:value" attributes separated by semicolons. toString writes the attributes in a fixed order
 * (name, value, domain, path, expiration, creation, secure, httponly) and ends the line with
 * ";\n". cookieFromString reads them back by position in that same order, so the writer and the
 * reader must change together. cookiesFromString splits a multi-line string into lines and parses
 * each one.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.Cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public final class CookieParser {

    /**
     * The alternation tries "; " before ";", so a space after a semicolon is consumed rather than
     * left on the next attribute; split also drops the trailing empty piece after the final ";".
     */
    private static final Pattern separatorPattern = Pattern.compile("; |;");

    public static List<Cookie> cookiesFromString(String cookieStrings) {
        // StringTokenizer skips empty lines, so "a\n\nb" yields two lines, and an empty input
        // returns an empty list.
        StringTokenizer tokenizer = new StringTokenizer(cookieStrings, "\n");
        List<String> lines = new ArrayList<String>();
        while (tokenizer.hasMoreTokens()) {
            lines.add(tokenizer.nextToken());
        }
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (String line : lines) {
            cookies.add(cookieFromString(line));
        }
        return cookies;
    }

    public static Cookie cookieFromString(String cookieString) {
        int index = 0;
        Map<String, String> map = new HashMap<String, String>();
        // Attributes are taken by position, and each prefix is cut off by length without checking
        // its text: "name:sid" becomes "sid". A line with fewer than eight parts throws
        // ArrayIndexOutOfBoundsException.
        String[] cookieAttributes = separatorPattern.split(cookieString);
        map.put("name:", cookieAttributes[index++].substring("name:".length()));
        map.put("value:", cookieAttributes[index++].substring("value:".length()));
        map.put("domain:", cookieAttributes[index++].substring("domain:".length()));
        map.put("path:", cookieAttributes[index++].substring("path:".length()));
        map.put("expiration:", cookieAttributes[index++].substring("expiration:".length()));
        map.put("creation:", cookieAttributes[index++].substring("creation:".length()));
        map.put("secure:", cookieAttributes[index++].substring("secure:".length()));
        map.put("httponly:", cookieAttributes[index++].substring("httponly:".length()));
        // Long.valueOf throws NumberFormatException on a non-numeric time, and the exception
        // propagates to the caller.
        long expirationTime = Long.valueOf(map.get("expiration:"));
        return CookieImpl.create(
                map.get("name:"),
                map.get("value:"),
                map.get("domain:"),
                map.get("path:"),
                Long.valueOf(map.get("creation:")),
                expirationTime,
                map.get("secure:").equals("1"),
                map.get("httponly:").equals("1"));
    }

    public static String toString(Cookie cookie) {
        StringBuilder sb = new StringBuilder();
        sb.append("name:").append(cookie.getName()).append("; ");
        sb.append("value:").append(cookie.getValue()).append("; ");
        sb.append("domain:").append(cookie.getDomain()).append("; ");
        sb.append("path:").append(cookie.getPath()).append("; ");
        sb.append("expiration:").append(cookie.getExpirationTime()).append("; ");
        sb.append("creation:").append(cookie.getCreationTime()).append("; ");
        // Booleans are written as '1' or '0', which is the form cookieFromString accepts.
        sb.append("secure:").append(cookie.isSecure() ? '1' : '0').append("; ");
        sb.append("httponly:").append(cookie.isHTTPOnly() ? '1' : '0').append(";\n");
        return sb.toString();
    }
}
