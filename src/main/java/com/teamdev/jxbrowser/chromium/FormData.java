/*
 * Keeps form fields in an insertion-ordered map from non-empty keys to value lists. Reads and
 * writes go through checkKey, and equality and hashing treat the fields as one content-based
 * value.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.PostDataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * URL-encoded form fields, each key mapped to its list of values.
 */
public class FormData implements PostData {
    private final Map<String, List<String>> pairs;

    public FormData() {
        pairs = new LinkedHashMap<String, List<String>>();
    }

    /**
     * Each value list is copied into a new ArrayList, so later changes to the caller's lists do
     * not reach this form.
     */
    public FormData(Map<String, List<String>> formData) {
        this();
        for (Map.Entry<String, List<String>> entry : formData.entrySet()) {
            pairs.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
        }
    }

    /**
     * Returns a copy of the keys.
     */
    public final Set<String> getPairKeys() {
        // Being a HashSet, the copy does not keep insertion order.
        return new HashSet<String>(pairs.keySet());
    }

    /**
     * Returns null when the key has no values.
     */
    public final List<String> getPairValues(String key) {
        checkKey(key);
        // The stored list itself is returned, not a copy. Lists stored by setPair are fixed-size
        // Arrays.asList views, so adding to them throws UnsupportedOperationException.
        return pairs.get(key);
    }

    /**
     * Returns the values that were stored before, or null.
     */
    public final List<String> setPair(String key, String... values) {
        checkKey(key);
        if (values == null) {
            throw new IllegalArgumentException("The values parameter cannot be null.");
        }
        // A call with no values stores an empty list instead of removing the key.
        return pairs.put(key, Arrays.asList(values));
    }

    public final void removeAllPairs() {
        pairs.clear();
    }

    private static void checkKey(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("The key parameter cannot be null or empty.");
        }
    }

    /**
     * Agrees with equals, which compares each key's values as a set.
     */
    @Override
    public int hashCode() {
        // Summing the entry hashes makes the result independent of map order. Turning the values
        // into a set makes ["x","y","x"] and ["y","x"] hash alike.
        int hash = 0;
        for (Map.Entry<String, List<String>> entry : pairs.entrySet()) {
            hash += entry.getKey().hashCode() ^ new HashSet<String>(entry.getValue()).hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes means an instance of a subclass never equals a plain FormData.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return PostDataUtils.isKeyValuePairsEquals(pairs, ((FormData) o).pairs);
    }

    @Override
    public PostDataContentType getContentType() {
        return PostDataContentType.FORM_URL_ENCODED;
    }
}
