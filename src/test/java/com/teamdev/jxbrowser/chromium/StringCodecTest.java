/*
 * Feeds a small manifest-style section to StringCodec as a byte stream and checks the value it
 * returns for each name, including a continued value, an empty one and an absent one.
 */
package com.teamdev.jxbrowser.chromium;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A manifest section, as ProductManifestFinder cuts it out, gives its values by name.
 */
public class StringCodecTest {

    @Test
    public void readsNamedValuesOfASection() throws IOException {
        // Key goes on to a second line that starts with a space, and the expected abcdef shows
        // that line joined on without its leading space; Empty has nothing after its colon.
        String section = "Name: first\nProduct: some library\nKey: abc\n def\nEmpty:\n";
        StringCodec codec = new StringCodec(new ByteArrayInputStream(section.getBytes()));
        assertEquals("first", codec.getValue("Name"));
        assertEquals("some library", codec.getValue("Product"));
        assertEquals("abcdef", codec.getValue("Key"));
        assertEquals("", codec.getValue("Empty"));
        assertNull(codec.getValue("Missing"));
    }
}
