package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * A message that carries {@link MessageField} fields after its type and uid.
 */
public abstract class DataMessage extends Message {

    /**
     * Subclasses declare their payload as MessageField fields; this class adds none.
     */
    public DataMessage(int uid) {
        super(uid);
    }
}
