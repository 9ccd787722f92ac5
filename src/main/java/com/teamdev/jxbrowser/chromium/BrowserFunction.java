package com.teamdev.jxbrowser.chromium;

/**
 * A Java function that page JavaScript can call by the name it was registered with
 * ({@link Browser#registerFunction(String, BrowserFunction)}).
 */
public interface BrowserFunction {
    /**
     * Runs on the engine's request thread; a null result is given to JavaScript as undefined.
     */
    JSValue invoke(JSValue... args);
}
