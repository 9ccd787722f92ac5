/*
 * Immutable value holding a certificate's issuer and subject names, an expired flag and its
 * validity start and expiry times, all fixed by the constructor.
 */
package com.teamdev.jxbrowser.chromium;

public final class Certificate {

    private final String issuerName;
    private final String subjectName;
    private final boolean expired;
    private final long validStartTime;
    private final long validExpiryTime;

    public Certificate(String issuerName, String subjectName, boolean expired, long validStartTime, long validExpiryTime) {
        this.issuerName = issuerName;
        this.subjectName = subjectName;
        this.expired = expired;
        this.validStartTime = validStartTime;
        this.validExpiryTime = validExpiryTime;
    }

    public final String getIssuerName() {
        return issuerName;
    }

    public final String getSubjectName() {
        return subjectName;
    }

    /**
     * Returns the flag exactly as passed in; it is not recomputed from validExpiryTime and the
     * current time.
     */
    public final boolean hasExpired() {
        return expired;
    }

    public final long getValidStartTime() {
        return validStartTime;
    }

    public final long getValidExpiryTime() {
        return validExpiryTime;
    }

    @Override
    public final String toString() {
        // For example, issuer "CA" and subject "site" give "CA (site)"; a null name prints as
        // "null".
        return getIssuerName() + " (" + getSubjectName() + ')';
    }
}
