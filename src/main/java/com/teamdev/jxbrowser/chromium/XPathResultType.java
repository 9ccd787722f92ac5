package com.teamdev.jxbrowser.chromium;

/**
 * {@code XPathResultType} models the result types from which of one can faced
 * easily in query's operation results. Thus, {@code XPathResultType} helps to work
 * with data on higher level rather than with low-rise types like {@code int}.
 *
 * @see XPathResult
 */
public enum XPathResultType {

    /**
     * This code does not represent a specific type. An evaluation of an
     * {@code XPathExpression} will return the type that naturally
     * results from the expression.
     */
    ANY_TYPE(0),

    /**
     * This code represents a single numeric value.
     */
    NUMBER_TYPE(1),

    /**
     * This code represents a single {@code String} value.
     */
    STRING_TYPE(2),

    /**
     * This code represents a single boolean value (i.e. true or false).
     */
    BOOLEAN_TYPE(3),

    /**
     * This code represents a node set that can be iterated over.
     */
    UNORDERED_NODE_ITERATOR_TYPE(4),

    /**
     * This code represents a node set that can be iterated over.
     */
    ORDERED_NODE_ITERATOR_TYPE(5),

    /**
     * This code represents a node set that is a snapshot of
     * the DOM tree.
     */
    UNORDERED_NODE_SNAPSHOT_TYPE(6),

    /**
     * This code represents a node set that is a snapshot of the DOM tree.
     */
    ORDERED_NODE_SNAPSHOT_TYPE(7),

    /**
     * This code represents a single node.
     * <p/>
     * <b>Note</b>: The node will be selected arbitrarily from nodes that
     * match the XPath,
     */
    ANY_UNORDERED_NODE_TYPE(8),

    /**
     * This code represents a single node.
     * <p/>
     * <b>Note</b>: The node will the first one the matches the XPath.
     */
    FIRST_ORDERED_NODE_TYPE(9);

    /**
     * The native code for the result type; from relies on the values being distinct.
     */
    private final int value;

    private XPathResultType(int value) {
        this.value = value;
    }

    /**
     * Gets the enum's value.
     *
     * @return the value.
     */
    public final int getValue() {
        return value;
    }

    /**
     * Converts the specified value into an element of {@link XPathResultType} enum.
     *
     * @param value the specified value.
     * @return an element of {@link XPathResultType} enum, or {@code null} if none matches.
     */
    public static XPathResultType from(int value) {
        // Linear scan over ten constants; for example from(9) gives FIRST_ORDERED_NODE_TYPE and
        // from(10) gives null.
        for (XPathResultType resultType : values()) {
            if (resultType.getValue() == value) {
                return resultType;
            }
        }
        return null;
    }

}
