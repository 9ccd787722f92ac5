package com.teamdev.jxbrowser.chromium;

/**
 * A licence section found in a manifest on the class path, with the resource it was read from.
 */
public final class ProductDescriptor {

    private final StringCodec section;
    private final String source;

    public ProductDescriptor(StringCodec section, String source) {
        this.section = section;
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
