package com.teamdev.jxbrowser.chromium.events;

/**
 * Is invoked once when an asynchronous operation, such as clearing the cache, has completed.
 */
public interface Callback {
    void invoke();
}
