package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * A message without payload: only its type and uid travel with it.
 */
public abstract class CommonMessage extends Message {

    public CommonMessage(int uid) {
        super(uid);
    }

    @Override
    public String toString() {
        // getSimpleName lets each subclass print its own name without overriding.
        return getClass().getSimpleName() + "{type=" + getType() + ", uid=" + getUID() + '}';
    }
}
