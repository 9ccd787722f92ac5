package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the native window handle; sent back with the handle set.
 */
public class OnGetParentForWindowlessPluginMessage extends DataMessage {
    /**
     * Stays 0 until setHandle is called, so a reply sent unset carries handle 0.
     */
    @MessageField
    private long handle;

    public OnGetParentForWindowlessPluginMessage(int uid) {
        super(uid);
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    @Override
    public String toString() {
        return "OnGetParentForWindowlessPluginMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", handle=" + handle +
               '}';
    }
}
