package com.teamdev.jxbrowser.chromium.internal.ipc;

/**
 * Classifies the exit code of the Chromium process.
 */
public final class ExitCode {

    public static boolean isNotOK(int exitCode) {
        // Any non-zero code counts, negative ones included.
        return exitCode != 0;
    }
}
