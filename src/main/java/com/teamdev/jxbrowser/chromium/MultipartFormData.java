/*
 * Represents a multipart form POST body. It adds, on top of FormData's key/value fields, an
 * insertion-ordered map from a key to a list of file strings. Callers add, replace or remove a
 * whole list per key, and getContentType always reports MULTIPART_FORM_DATA. equals requires both
 * the inherited fields and the file map to match, while hashCode is built from the file map alone.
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

public final class MultipartFormData extends FormData {
    /**
     * LinkedHashMap keeps keys in insertion order. Putting a key that already exists replaces its
     * list but keeps the key's original position.
     */
    private final Map<String, List<String>> files;

    public MultipartFormData() {
        files = new LinkedHashMap<String, List<String>>();
    }

    public MultipartFormData(Map<String, List<String>> formData, Map<String, List<String>> filePairs) {
        super(formData);
        files = new LinkedHashMap<String, List<String>>();
        // Each value list is copied, so later changes to the caller's lists do not reach this
        // object. A null filePairs throws NullPointerException.
        for (Map.Entry<String, List<String>> entry : filePairs.entrySet()) {
            files.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
        }
    }

    public final Set<String> getFileKeys() {
        // Returns a copy, so changes to the result do not touch the map. Because it is a HashSet,
        // insertion order is lost.
        return new HashSet<String>(files.keySet());
    }

    public final List<String> getFiles(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("The key parameter cannot be null or empty.");
        }
        // Returns the stored list itself, not a copy, or null when the key has no entry.
        return files.get(key);
    }

    public final List<String> setFilePair(String key, String... files) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("The key parameter cannot be null or empty.");
        }
        if (files == null) {
            throw new IllegalArgumentException("The files parameter cannot be null.");
        }

        // Arrays.asList wraps the varargs array in a fixed-size list that writes through to it.
        // With no file arguments, an empty list is stored. The previous list is returned, or null
        // if the key is new.
        return this.files.put(key, Arrays.asList(files));
    }

    public final List<String> removeFilePair(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("The key parameter cannot be null or empty.");
        }
        return files.remove(key);
    }

    public final void removeAllFilePairs() {
        files.clear();
    }

    @Override
    public final int hashCode() {
        // Only the file map feeds the hash, so the inherited key/value fields do not affect it.
        return files.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MultipartFormData)) {
            return false;
        }

        MultipartFormData multipartFormData = (MultipartFormData) o;
        boolean superEquals = super.equals(o);
        boolean filesEquals = PostDataUtils.isKeyValuePairsEquals(files, multipartFormData.files);
        return superEquals && filesEquals;
    }

    @Override
    public final PostDataContentType getContentType() {
        return PostDataContentType.MULTIPART_FORM_DATA;
    }
}
