/*
 * Request states, each tied to an integer code from 0 to 3.
 */
package com.teamdev.jxbrowser.chromium;

public enum RequestStatus {
    SUCCESS(0),
    IO_PENDING(1),
    CANCELED(2),
    FAILED(3);

    private final int value;

    RequestStatus(int value) {
        this.value = value;
    }

    /**
     * Looks up the constant by scanning the codes. An unknown code returns null instead of
     * throwing, for example 4 returns null and 3 returns FAILED.
     */
    public static RequestStatus valueOf(int value) {
        for (RequestStatus requestStatus: RequestStatus.values()) {
            if (requestStatus.value == value) {
                return requestStatus;
            }
        }
        return null;
    }
}
