/*
 * Describes a cookie operation chosen by an int flag, along with the cookie's URL, name, value,
 * domain, path, times and flags. It carries the outcome in success and numDeleted. A single full
 * constructor fills every field, so request and reply share one shape. The flag is stored as a raw
 * int and is only turned into FlagType when getFlag is called, so decoding never fails on an
 * unknown flag.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Deletes or sets cookies; the reply carries success or the number deleted.
 */
public class ModifyCookiesMessage extends DataMessage {
    /**
     * Raw wire value of FlagType: 0 is DeleteCookie, 1 is DeleteAll and 2 is SetCookie.
     */
    @MessageField
    private int flag;
    @MessageField
    private String url;
    /**
     * reserved1 and reserved2 have no getters but still take four bytes each on the wire. Removing
     * or moving them would shift every later field out of line with the other end.
     */
    @MessageField
    private int reserved1;
    @MessageField
    private int reserved2;
    @MessageField
    private String name;
    @MessageField
    private String value;
    @MessageField
    private String domain;
    @MessageField
    private String path;
    /**
     * creationTime and expirationTime are copied as given as eight-byte longs, without any
     * conversion in this class.
     */
    @MessageField
    private long creationTime;
    @MessageField
    private long expirationTime;
    @MessageField
    private boolean secure;
    @MessageField
    private boolean httpOnly;
    /**
     * success and numDeleted are both written in every frame, whatever the flag, so a sender fills
     * them even when only one applies.
     */
    @MessageField
    private boolean success;
    @MessageField
    private int numDeleted;

    public ModifyCookiesMessage(int uid) {
        super(uid);
    }

    /**
     * flag takes a raw int, so a caller passes a value such as FlagType.SetCookie.getValue(),
     * which is 2. No range check happens at construction.
     */
    public ModifyCookiesMessage(int uid, int flag, String url, int reserved1, int reserved2, String name,
                                String value, String domain, String path, long creationTime,
                                long expirationTime, boolean secure, boolean httpOnly, boolean success,
                                int numDeleted) {
        super(uid);
        this.flag = flag;
        this.url = url;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.path = path;
        this.creationTime = creationTime;
        this.expirationTime = expirationTime;
        this.secure = secure;
        this.httpOnly = httpOnly;
        this.success = success;
        this.numDeleted = numDeleted;
    }

    /**
     * Converts on each call. A flag outside 0 to 2, such as 3, makes FlagType.valueOf throw
     * IllegalArgumentException here rather than during decoding.
     */
    public FlagType getFlag() {
        return FlagType.valueOf(flag);
    }

    public String getURL() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isHTTPOnly() {
        return httpOnly;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getNumDeleted() {
        return numDeleted;
    }

    @Override
    public String toString() {
        return "ModifyCookiesMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", flag=" + flag +
               ", url='" + url + '\'' +
               ", reserved1=" + reserved1 +
               ", reserved2=" + reserved2 +
               ", name='" + name + '\'' +
               ", value='" + value + '\'' +
               ", domain='" + domain + '\'' +
               ", path='" + path + '\'' +
               ", creationTime=" + creationTime +
               ", expirationTime=" + expirationTime +
               ", secure=" + secure +
               ", httpOnly=" + httpOnly +
               ", success=" + success +
               ", numDeleted=" + numDeleted +
               '}';
    }

    /**
     * Each constant maps to a fixed int rather than its ordinal, so reordering the constants does
     * not change the values on the wire.
     */
    public enum FlagType {
        DeleteCookie(0),
        DeleteAll(1),
        SetCookie(2);

        private final int value;

        FlagType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A linear search over the three constants; as an overload taking an int, it sits beside
         * the built-in valueOf(String) without replacing it.
         */
        public static FlagType valueOf(int value) {
            for (FlagType flag : values()) {
                if (flag.value == value) {
                    return flag;
                }
            }
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }
}
