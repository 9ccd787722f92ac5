/*
 * Process end states. valueOf maps an integer to a constant by its declaration position.
 */
package com.teamdev.jxbrowser.chromium;

public enum TerminationStatus {
    NormalTermination, AbnormalTermination, ProcessWasKilled, ProcessCrashed, StillRunning, MaxEnum, Unknown;

    public static TerminationStatus valueOf(int value) {
        TerminationStatus[] values = values();
        // Codes outside 0 to 6 map to Unknown. For example, 2 returns ProcessWasKilled, while 7 or
        // -1 returns Unknown. Reordering the constants changes this mapping.
        return value < values.length && value >= 0 ? values[value] : Unknown;
    }
}
