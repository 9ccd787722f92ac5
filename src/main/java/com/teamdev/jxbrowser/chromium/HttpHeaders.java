package com.teamdev.jxbrowser.chromium;

import java.util.Map;

/**
 * The HTTP headers of a request or response; names are case-insensitive.
 */
public interface HttpHeaders {
    void setHeader(String name, String value);

    /**
     * @return the removed value, or null
     */
    String removeHeader(String name);

    void removeAll();

    /**
     * @return a copy of all headers
     */
    Map<String, String> getHeaders();

    /**
     * Names match in any case: "Content-Type" and "content-type" are one header.
     */
    boolean containsHeader(String name);

    String getHeader(String name);
}
