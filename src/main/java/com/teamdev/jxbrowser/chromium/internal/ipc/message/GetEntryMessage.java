/*
 * Serves both sides of a history lookup: the three-argument constructor sets only the selector
 * (flag plus value), and the longer one adds the success flag, URL, title, timestamp, page type,
 * HTTP status code and original request URL. The flag is kept as an int and turned back into a
 * Flag by getFlag. value sits beside the flag without any check in this class.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for a history entry (current, at an index or at an offset); the reply carries its data.
 */
public class GetEntryMessage extends DataMessage {
    @MessageField
    private int flag;
    @MessageField
    private int value;
    /**
     * Stays false unless the full constructor is used, so a selector-only message reads as
     * unsuccessful.
     */
    @MessageField
    private boolean success;
    @MessageField
    private String url;
    @MessageField
    private String title;
    @MessageField
    private long timestamp;
    @MessageField
    private int pageType;
    @MessageField
    private int httpStatusCode;
    @MessageField
    private String originalRequestURL;

    public GetEntryMessage(int uid) {
        super(uid);
    }

    /**
     * flag must be non-null, since flag.getValue() is called immediately.
     */
    public GetEntryMessage(int uid, Flag flag, int value) {
        super(uid);
        this.flag = flag.getValue();
        this.value = value;
    }

    public GetEntryMessage(int uid, Flag flag, int value, boolean success, String url, String title,
                           long timestamp, int pageType, int httpStatusCode,
                           String originalRequestURL) {
        // Chaining to the selector constructor sets flag and value in one place before the entry
        // fields are added.
        this(uid, flag, value);
        this.success = success;
        this.url = url;
        this.title = title;
        this.timestamp = timestamp;
        this.pageType = pageType;
        this.httpStatusCode = httpStatusCode;
        this.originalRequestURL = originalRequestURL;
    }

    /**
     * A uid-only message has flag 0 and so reports CURRENT.
     */
    public Flag getFlag() {
        return Flag.valueOf(flag);
    }

    public int getValue() {
        return value;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getURL() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPageType() {
        return pageType;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getOriginalRequestURL() {
        return originalRequestURL;
    }

    @Override
    public String toString() {
        // flag prints as its raw int, e.g. flag=1 for AT_INDEX.
        return "GetEntryMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", flag=" + flag +
               ", value=" + value +
               ", success=" + success +
               ", url='" + url + '\'' +
               ", title='" + title + '\'' +
               ", timestamp=" + timestamp +
               ", pageType=" + pageType +
               ", httpStatusCode=" + httpStatusCode +
               ", originalRequestURL='" + originalRequestURL + '\'' +
               '}';
    }

    public enum Flag {
        CURRENT(0),
        AT_INDEX(1),
        AT_OFFSET(2);

        private final int value;

        Flag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Same scan as the other Flag enums here: 1 returns AT_INDEX, while 3 throws
         * IllegalArgumentException.
         */
        public static Flag valueOf(int value) {
            for (Flag flag : values()) {
                if (flag.value == value) {
                    return flag;
                }
            }
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }
}
