/*
 * Maps the engine's int network error codes to named constants by scanning all constants in turn.
 * A code with no constant is rejected, rather than mapped to a fallback as ConsoleEvent.Level
 * does.
 */
package com.teamdev.jxbrowser.chromium.events;

/**
 * A network error code as the engine reports it: 0 is success, errors are negative.
 */
public enum NetError {
    /**
     * OK is 0 and every other constant is negative; the codes have gaps, e.g. -5 and -9 have no
     * constant, so valueOf(-5) throws.
     */
    OK(0),
    IO_PENDING(-1),
    FAILED(-2),
    ABORTED(-3),
    INVALID_ARGUMENT(-4),
    FILE_NOT_FOUND(-6),
    TIMED_OUT(-7),
    FILE_TOO_BIG(-8),
    ACCESS_DENIED(-10),
    NOT_IMPLEMENTED(-11),
    BLOCKED_BY_CLIENT(-20),
    CONNECTION_CLOSED(-100),
    CONNECTION_RESET(-101),
    CONNECTION_REFUSED(-102),
    CONNECTION_ABORTED(-103),
    CONNECTION_FAILED(-104),
    NAME_NOT_RESOLVED(-105),
    INTERNET_DISCONNECTED(-106),
    SSL_PROTOCOL_ERROR(-107),
    ADDRESS_INVALID(-108),
    ADDRESS_UNREACHABLE(-109),
    TUNNEL_CONNECTION_FAILED(-111),
    CONNECTION_TIMED_OUT(-118),
    PROXY_CONNECTION_FAILED(-130),
    CERT_COMMON_NAME_INVALID(-200),
    CERT_DATE_INVALID(-201),
    CERT_AUTHORITY_INVALID(-202),
    CERT_CONTAINS_ERRORS(-203),
    CERT_NO_REVOCATION_MECHANISM(-204),
    CERT_UNABLE_TO_CHECK_REVOCATION(-205),
    CERT_REVOKED(-206),
    CERT_INVALID(-207),
    CERT_WEAK_SIGNATURE_ALGORITHM(-208),
    INVALID_URL(-300),
    DISALLOWED_URL_SCHEME(-301),
    UNKNOWN_URL_SCHEME(-302),
    TOO_MANY_REDIRECTS(-310),
    UNSAFE_REDIRECT(-311),
    UNSAFE_PORT(-312),
    INVALID_RESPONSE(-320),
    EMPTY_RESPONSE(-324),
    INVALID_AUTH_CREDENTIALS(-338),
    CACHE_MISS(-400);

    private final int value;

    NetError(int value) {
        this.value = value;
    }

    /**
     * Maps the engine's code to a constant; an unknown code throws IllegalArgumentException, which
     * the callers catch and log.
     */
    public static NetError valueOf(int value) {
        // values() returns a fresh array on each call, so each lookup copies and scans up to 43
        // constants; for -105 the loop stops at NAME_NOT_RESOLVED.
        for (NetError error : values()) {
            if (error.value == value) {
                return error;
            }
        }
        // FailLoadingEvent.getErrorCode calls this on every access, so an unknown engine code
        // surfaces there as this exception.
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}
