/*
 * Carries an element search under a node: a Flag picks the search kind, query holds the term, and
 * elementPointers holds the answer text. The flag travels as an int and is mapped back through
 * Flag.valueOf(int).
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Finds elements under a node; the reply lists them as "ptr,nodeType;...".
 */
public class GetElementsMessage extends DataMessage {
    /**
     * Stored as the Flag's int so the field stays primitive; getFlag maps it back.
     */
    @MessageField
    private int flag;
    @MessageField
    private long nodePtr;
    @MessageField
    private String query;
    @MessageField
    private String elementPointers;

    public GetElementsMessage(int uid) {
        super(uid);
    }

    /**
     * flag must be non-null, since flag.getValue() is called at once and would throw
     * NullPointerException.
     */
    public GetElementsMessage(int uid, Flag flag, long nodePtr, String query, String elementPointers) {
        super(uid);
        this.flag = flag.getValue();
        this.nodePtr = nodePtr;
        this.query = query;
        this.elementPointers = elementPointers;
    }

    /**
     * Looks up the stored int on every call; after the uid-only constructor the field is 0, which
     * maps to GetElementsByTagName.
     */
    public Flag getFlag() {
        return Flag.valueOf(flag);
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public String getQuery() {
        return query;
    }

    public String getElementPointers() {
        return elementPointers;
    }

    @Override
    public String toString() {
        return "GetElementsMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", flag=" + flag +
               ", nodePtr=" + nodePtr +
               ", query='" + query + '\'' +
               ", elementPointers='" + elementPointers + '\'' +
               '}';
    }

    /**
     * Each constant carries an explicit int, and that int, not the declaration position, is what
     * the message stores.
     */
    public enum Flag {
        GetElementsByTagName(0),
        GetElementsByName(1),
        GetElementsByClassName(2);

        private final int value;

        Flag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans all constants in turn: 2 returns GetElementsByClassName, while 5 throws
         * IllegalArgumentException. This overloads the enum's built-in valueOf(String) rather than
         * replacing it.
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
