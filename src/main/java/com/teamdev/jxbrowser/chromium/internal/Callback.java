package com.teamdev.jxbrowser.chromium.internal;

/**
 * Receives a value that is produced later, e.g. the reply message a delegate builds on the event
 * queue.
 */
public interface Callback<T> {
    void invoke(T argument);
}
