package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks the engine to dispose the browser of the channel it is sent on.
 */
public class DisposeBrowserMessage extends CommonMessage {
    /**
     * Carries no id; the channel it is sent on selects the browser.
     */
    public DisposeBrowserMessage(int uid) {
        super(uid);
    }
}
