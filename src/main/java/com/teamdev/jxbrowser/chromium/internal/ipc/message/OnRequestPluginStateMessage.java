/*
 * Data message about one plugin, held as a string, and whether it is available. The availability
 * flag has a setter, so it can change on an instance, while the plugin string stays as
 * constructed.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

public class OnRequestPluginStateMessage extends DataMessage {
    @MessageField
    private String plugin;
    @MessageField
    private boolean isAvailable;

    public OnRequestPluginStateMessage(int uid) {
        super(uid);
    }

    public OnRequestPluginStateMessage(int uid, String plugin, boolean isAvailable) {
        super(uid);
        this.plugin = plugin;
        this.isAvailable = isAvailable;
    }

    /**
     * Returns the plugin field under a different name, unchanged.
     */
    public String getPluginRepresentation() {
        return plugin;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * The only setter here, so isAvailable is the value that can change on an instance after
     * construction.
     */
    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    @Override
    public String toString() {
        return "OnRequestPluginStateMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", plugin='" + plugin + '\'' +
               ", isAvailable=" + isAvailable +
               '}';
    }
}
