/*
 * Converts JavaScript values to and from a compact text form of tagged fields, each ending with
 * ';'. The tags are "i:" for an integer, "b:" for a 0/1 boolean, "n:" for a number, "s:" for a
 * length-prefixed string and "o:" for null, object or undefined. toString writes one value,
 * fromString walks a string of such fields and returns them in order, and create maps the type
 * flags of an ExecuteJavaScriptMessage to a JSValue. Strings carry their UTF-8 byte length rather
 * than a character count, so fromString has to map byte positions to character positions.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ExecuteJavaScriptMessage;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class JSValueParser {

    private static final Character separator = ';';

    public static List<JSValue> fromString(String string) {
        List<JSValue> values = new ArrayList<JSValue>();
        char[] chars = string.toCharArray();
        // The index j points at a tag; each branch moves j to the field's closing ';', and the
        // loop's j++ steps past it to the next tag.
        for (int j = 0; j < chars.length; j++) {
            String key = string.substring(j, j + 2);
            if ("i:".equals(key)) {
                String token = readToken(chars, j + 2);
                values.add(JSValue.create(Integer.valueOf(token)));
                j += (2 + token.length());
            }
            else if ("b:".equals(key)) {
                String token = readToken(chars, j + 2);
                values.add(JSValue.create(Integer.valueOf(token) != 0));
                j += (2 + token.length());
            }
            else if ("n:".equals(key)) {
                String token = readToken(chars, j + 2);
                values.add(JSValue.create(Double.valueOf(token)));
                j += (2 + token.length());
            }
            else if ("s:".equals(key)) {
                // For "s:5;hello;" the length token is "5", j moves past "s:5;" to the first
                // content character, and the content is then read as 5 UTF-8 bytes.
                String lengthStr = readToken(chars, j + 2);
                j += (2 + lengthStr.length() + 1);
                int length = Integer.valueOf(lengthStr);
                // offset is the UTF-8 byte count of everything before the content, so the byte
                // copy starts at the right place even when earlier text holds multi-byte
                // characters; a preceding "s:2;é;" adds 2 bytes for the one-character é.
                int offset = string.substring(0, j).getBytes(Charset.forName("UTF-8")).length;
                byte[] bytes = string.getBytes(Charset.forName("UTF-8"));
                byte[] str = new byte[length];
                System.arraycopy(bytes, offset, str, 0, length);
                String value = new String(str, Charset.forName("UTF-8"));
                values.add(JSValue.create(value));
                // Advances by the decoded character count, not the byte length, so j lands on the
                // ';' that closes the string; "é" moves j by 1 although its length field says 2.
                j += value.length();
            }
            else if ("o:".equals(key)) {
                String token = readToken(chars, j + 2);
                JSValue value;
                if ("null".equals(token)) {
                    value = JSValue.createNull();
                }
                else if ("object".equals(token)) {
                    value = JSValue.createObject();
                }
                else if ("undefined".equals(token)) {
                    value = JSValue.createUndefined();
                }
                else {
                    // An unknown object token throws, with that token as the message.
                    throw new IllegalArgumentException(token);
                }
                values.add(value);
                j += (2 + token.length());
            }
        }
        return values;
    }

    private static String readToken(char[] chars, int i) {
        StringBuilder value = new StringBuilder();
        // Reads up to but not including the next ';' or the end of input; the separator stays for
        // the caller to skip.
        while (i < chars.length && chars[i] != separator) {
            value.append(chars[i]);
            i++;
        }
        return value.toString();
    }

    public static JSValue create(ExecuteJavaScriptMessage message) {
        // The flags are tested in a fixed order and the first one set decides the result; a
        // message with none set throws IllegalArgumentException.
        if (message.isUndefined()) {
            return JSValue.createUndefined();
        }
        if (message.isObject()) {
            return JSValue.createObject();
        }
        if (message.isNull()) {
            return JSValue.createNull();
        }
        if (message.isString()) {
            return JSValue.create(message.getStringValue());
        }
        if (message.isBoolean()) {
            return JSValue.create(message.getBooleanValue());
        }
        if (message.isNumber()) {
            return JSValue.create(message.getNumberValue());
        }
        if (message.isInteger()) {
            return JSValue.create(message.getIntegerValue());
        }
        if (message.isTrue()) {
            return JSValue.create(true);
        }
        if (message.isFalse()) {
            return JSValue.create(false);
        }
        throw new IllegalArgumentException(message.toString());
    }

    public static String toString(JSValue value) {
        StringBuilder buffer = new StringBuilder();
        if (value.isUndefined()) {
            buffer.append("o:undefined").append(separator);
        }
        else if (value.isObject()) {
            buffer.append("o:object").append(separator);
        }
        else if (value.isNull()) {
            buffer.append("o:null").append(separator);
        }
        else if (value.isTrue()) {
            buffer.append("b:1").append(separator);
        }
        else if (value.isFalse()) {
            buffer.append("b:0").append(separator);
        }
        else if (value.isBoolean()) {
            buffer.append("b:").append(value.getBoolean() ? 1 : 0)
                    .append(separator);
        }
        else if (value.isNumber()) {
            // fromString reads "n:" fields back with Double.valueOf.
            buffer.append("n:").append(value.getNumber()).append(separator);
        }
        else if (value.isString()) {
            // The length written is the UTF-8 byte count, not data.length(), so "héllo" is written
            // as "s:6;héllo;". A value that matches no branch yields an empty string.
            String data = value.getString();
            buffer.append("s:").append(data.getBytes(Charset.forName("UTF-8")).length).append(separator).
                    append(data).append(separator);
        }
        return buffer.toString();
    }

}
