/*
 * Describes one plugin by its name, path, version, description and the MIME types it handles.
 */
package com.teamdev.jxbrowser.chromium;

import java.util.ArrayList;
import java.util.List;

public class PluginInfo {
    private final String name;
    private final String path;
    private final String version;
    private final String description;
    private final List<String> mimeTypes;

    public PluginInfo(String name, String path, String version, String description, List<String> mimeTypes) {
        this.name = name;
        this.path = path;
        this.version = version;
        this.description = description;
        // The list is copied, so the caller's later edits do not affect it, and a null list throws
        // NullPointerException. getMimeTypes returns this copy itself, so edits made through it do
        // change this object.
        this.mimeTypes = new ArrayList<String>(mimeTypes);
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getMimeTypes() {
        return mimeTypes;
    }
}
