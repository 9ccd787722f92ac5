/*
 * Carries one node query: a Flag selects name, value, parent or children, nodePtr names the node,
 * and the single result string holds the answer for whichever flag was chosen.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Asks for the name, value, parent or children of a node, as its flag says.
 */
public class GetNodeDataMessage extends DataMessage {
    @MessageField
    private int flag;
    @MessageField
    private long nodePtr;
    /**
     * One field serves every flag, so the reader must check getFlag to know what it holds.
     */
    @MessageField
    private String result;

    public GetNodeDataMessage(int uid) {
        super(uid);
    }

    /**
     * flag must be non-null, because flag.getValue() runs at once.
     */
    public GetNodeDataMessage(int uid, Flag flag, long nodePtr, String result) {
        super(uid);
        this.flag = flag.getValue();
        this.nodePtr = nodePtr;
        this.result = result;
    }

    /**
     * The field is 0 after the uid-only constructor, so that message reports GetNodeName.
     */
    public Flag getFlag() {
        return Flag.valueOf(flag);
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "GetNodeDataMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", flag=" + flag +
               ", nodePtr=" + nodePtr +
               ", result='" + result + '\'' +
               '}';
    }

    /**
     * The explicit ints 0 to 3 are what travels, so the constants can be reordered without
     * changing their values.
     */
    public enum Flag {
        GetNodeName(0),
        GetNodeValue(1),
        GetParent(2),
        GetChildren(3);

        private final int value;

        Flag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the constant whose int matches: 3 gives GetChildren, while 4 throws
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
