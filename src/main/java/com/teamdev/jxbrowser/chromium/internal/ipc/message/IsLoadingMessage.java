/*
 * The one-argument constructor builds the request, with loading left false. Message.read uses the
 * same constructor, then sets loading from the single byte in the reply.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks whether the browser is loading; the reply carries the answer.
 */
public class IsLoadingMessage extends DataMessage {
    @MessageField
    private boolean loading;

    public IsLoadingMessage(int uid) {
        super(uid);
    }

    public IsLoadingMessage(int uid, boolean loading) {
        super(uid);
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public String toString() {
        return "IsLoadingMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", loading=" + loading +
               '}';
    }
}
