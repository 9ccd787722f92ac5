/*
 * One message type covers seven element operations, chosen by flag: reading, setting, removing or
 * testing a single attribute, listing all attributes, and reading or replacing the inner HTML. The
 * request fills nodePtr, name and value as the operation needs them, and returnValue and success
 * carry the outcome. The flag is stored as its int and converted back by Flag.valueOf(int).
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Reads or changes attributes or inner HTML of an element, as its flag says.
 */
public class ElementGetSetMessage extends DataMessage {
    @MessageField
    private int flag;
    @MessageField
    private long nodePtr;
    @MessageField
    private String name;
    @MessageField
    private String value;
    @MessageField
    private String returnValue;
    @MessageField
    private boolean success;

    public ElementGetSetMessage(int uid) {
        super(uid);
    }

    /**
     * Leaves returnValue null. The seven-argument overload below does the same work and also sets
     * returnValue.
     */
    public ElementGetSetMessage(int uid, Flag flag, long nodePtr, String name, String value, boolean success) {
        super(uid);
        this.flag = flag.getValue();
        this.nodePtr = nodePtr;
        this.name = name;
        this.value = value;
        this.success = success;
    }

    public ElementGetSetMessage(int uid, Flag flag, long nodePtr, String name, String value,
                                String returnValue, boolean success) {
        super(uid);
        this.flag = flag.getValue();
        this.nodePtr = nodePtr;
        this.name = name;
        this.value = value;
        this.returnValue = returnValue;
        this.success = success;
    }

    public Flag getFlag() {
        // Throws IllegalArgumentException if the stored number is outside 0 to 6. The uid-only
        // constructor leaves it at 0, which reads as GetAttr.
        return Flag.valueOf(flag);
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getReturnValue() {
        return returnValue;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        // The flag prints as its number, for example 6 for SetInnerHTML.
        return "ElementGetSetMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", flag=" + flag +
               ", nodePtr=" + nodePtr +
               ", name='" + name + '\'' +
               ", value='" + value + '\'' +
               ", returnValue='" + returnValue + '\'' +
               ", success=" + success +
               '}';
    }

    /**
     * The explicit values 0 to 6 are what gets stored, whatever order the constants are declared
     * in.
     */
    public enum Flag {
        GetAttr(0),
        SetAttr(1),
        RemoveAttr(2),
        HasAttr(3),
        GetAttributes(4),
        GetInnerHTML(5),
        SetInnerHTML(6);

        private final int value;

        Flag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the first constant whose value matches. The values are all different, so at most
         * one constant can match.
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
