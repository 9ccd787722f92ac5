/*
 * A data message asking for a DOM event listener to be added to or removed from a node, with node
 * and listener given as long pointer values. It carries the event type name and the capture flag.
 * The flag is stored as a plain int, 0 for Add and 1 for Remove, and getFlag turns it back into
 * the enum.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Adds or removes a DOM event listener; the Add reply carries the listener pointer.
 */
public class AddRemoveDOMEventsListenerMessage extends DataMessage {
    @MessageField
    private int flag;
    @MessageField
    private long nodePtr;
    @MessageField
    private long listenerPtr;
    @MessageField
    private String eventType;
    @MessageField
    private boolean useCapture;

    /**
     * Leaves every field at its default: flag 0, which reads as Add; both pointers 0; eventType
     * null; useCapture false.
     */
    public AddRemoveDOMEventsListenerMessage(int uid) {
        super(uid);
    }

    public AddRemoveDOMEventsListenerMessage(int uid, Flag flag, long nodePtr, long listenerPtr,
                                             String eventType, boolean useCapture) {
        super(uid);
        this.flag = flag.getValue();
        this.nodePtr = nodePtr;
        this.listenerPtr = listenerPtr;
        this.eventType = eventType;
        this.useCapture = useCapture;
    }

    public Flag getFlag() {
        // Throws IllegalArgumentException if the stored int is neither 0 nor 1.
        return Flag.valueOf(flag);
    }

    public long getNodePtr() {
        return nodePtr;
    }

    public long getListenerPtr() {
        return listenerPtr;
    }

    public String getEventType() {
        return eventType;
    }

    public boolean isUseCapture() {
        return useCapture;
    }

    @Override
    public String toString() {
        // Prints the raw int flag rather than the enum name.
        return "AddRemoveDOMEventsListenerMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", flag=" + flag +
               ", nodePtr=" + nodePtr +
               ", listenerPtr=" + listenerPtr +
               ", eventType='" + eventType + '\'' +
               ", useCapture=" + useCapture +
               '}';
    }

    public enum Flag {
        Add(0),
        Remove(1);

        private final int value;

        Flag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A linear search over the two constants: valueOf(1) gives Remove, and valueOf(2) throws.
         * It sits beside the enum's built-in valueOf(String), which looks up by name instead.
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
