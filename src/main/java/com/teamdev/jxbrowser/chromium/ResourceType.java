/*
 * Kinds of requested resources, each tied to an integer code from 0 to 16. The lookup runs from
 * code to constant.
 */
package com.teamdev.jxbrowser.chromium;

public enum ResourceType {
    MAIN_FRAME(0),
    SUB_FRAME(1),
    STYLESHEET(2),
    SCRIPT(3),
    IMAGE(4),
    FONT_RESOURCE(5),
    SUB_RESOURCE(6),
    OBJECT(7),
    MEDIA(8),
    WORKER(9),
    SHARED_WORKER(10),
    PREFETCH(11),
    FAVICON(12),
    XHR(13),
    PING(14),
    SERVICE_WORKER(15),
    LAST_TYPE(16)
    ;

    private final int value;

    ResourceType(int value) {
        this.value = value;
    }

    /**
     * Looks up the constant by a linear scan. For example, 16 returns LAST_TYPE, while 17 throws
     * IllegalArgumentException.
     */
    public static ResourceType valueOf(int value) {
        for (ResourceType resourceType : ResourceType.values()) {
            if (resourceType.value == value) {
                return resourceType;
            }
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}
