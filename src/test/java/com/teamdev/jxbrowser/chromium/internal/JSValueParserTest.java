/*
 * Parses a semicolon-separated text form of JS values, writes each value back with
 * JSValueParser.toString, checks the joined text, and parses it again to check each value's kind
 * and content.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.JSValue;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

/**
 * Each JSValue kind survives JSValueParser's text form both ways.
 */
public class JSValueParserTest {

    @Test
    public void everyKindRoundTrips() {
        // Nine values: three o kinds, two booleans, an i, an n and two strings. The 5 before héll
        // matches its UTF-8 byte count, not its 4 chars.
        List<JSValue> values = JSValueParser.fromString(
                "o:undefined;o:null;o:object;b:1;b:0;i:7;n:2.5;s:5;h\u00e9ll;s:3;abc;");
        assertEquals(9, values.size());
        StringBuilder text = new StringBuilder();
        for (JSValue value : values) {
            text.append(JSValueParser.toString(value));
        }
        // i:7 comes back as n:7.0, so integers are written in the number form; every other entry
        // matches its input.
        assertEquals("o:undefined;o:null;o:object;b:1;b:0;n:7.0;n:2.5;s:5;h\u00e9ll;s:3;abc;",
                text.toString());

        List<JSValue> again = JSValueParser.fromString(text.toString());
        assertTrue(again.get(0).isUndefined());
        assertTrue(again.get(1).isNull());
        assertTrue(again.get(2).isObject());
        assertTrue(again.get(3).isTrue() && again.get(3).getBoolean());
        assertTrue(again.get(4).isFalse() && !again.get(4).getBoolean());
        assertEquals(7.0, again.get(5).getNumber(), 0);
        assertEquals(2.5, again.get(6).getNumber(), 0);
        assertEquals("h\u00e9ll", again.get(7).getString());
        assertEquals("abc", again.get(8).getString());
    }
}
