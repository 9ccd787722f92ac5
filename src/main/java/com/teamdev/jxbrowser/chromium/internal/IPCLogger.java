/*
 * A Logger that also carries the set of IPC message types whose logging is switched on, which
 * isMessageTypeEnabled checks by membership.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class IPCLogger extends Logger {

    private final List<MessageType> enabledMessageTypes = new ArrayList<MessageType>();

    public IPCLogger(String name, String resourceBundleName) {
        super(name, resourceBundleName);
    }

    public boolean isMessageTypeEnabled(MessageType type) {
        return enabledMessageTypes.contains(type);
    }

    /**
     * Replaces the whole set rather than adding to it; an empty collection disables every type.
     */
    public void setEnabledMessageTypes(Collection<MessageType> types) {
        enabledMessageTypes.clear();
        enabledMessageTypes.addAll(types);
    }

}
