/*
 * Holds one string of plugin information, set by the two-argument constructor and returned
 * unchanged.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the installed plugins, one '|'-separated string.
 */
public class GetPluginsMessage extends DataMessage {
    @MessageField
    private String pluginsInfo;

    public GetPluginsMessage(int uid) {
        super(uid);
    }

    public GetPluginsMessage(int uid, String pluginsInfo) {
        super(uid);
        this.pluginsInfo = pluginsInfo;
    }

    /**
     * Returns the string as stored, or null for a uid-only message; no splitting on '|' happens
     * here.
     */
    public String getPluginsInfo() {
        return pluginsInfo;
    }

    @Override
    public String toString() {
        return "GetPluginsMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", pluginsInfo='" + pluginsInfo + '\'' +
               '}';
    }
}
