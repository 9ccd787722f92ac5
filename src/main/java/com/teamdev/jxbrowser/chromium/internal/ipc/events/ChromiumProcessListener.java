package com.teamdev.jxbrowser.chromium.internal.ipc.events;

/**
 * Learns when the Chromium process exits.
 */
public interface ChromiumProcessListener {

    /**
     * ExitCode.isNotOK takes an int, so this code must be narrowed first.
     */
    void onExit(long exitCode);
}
