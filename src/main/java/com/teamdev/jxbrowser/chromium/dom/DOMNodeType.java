package com.teamdev.jxbrowser.chromium.dom;

/**
 * The W3C DOM node types, carried as their nodeType numbers (element = 1 ... notation = 12).
 */
public enum DOMNodeType {
    ElementNode(1),
    AttributeNode(2),
    TextNode(3),
    CDataSectionNode(4),
    EntityReferenceNode(5),
    EntityNode(6),
    ProcessingInstructionNode(7),
    CommentNode(8),
    DocumentNode(9),
    DocumentTypeNode(10),
    DocumentFragmentNode(11),
    NotationNode(12);

    private final int value;

    DOMNodeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @throws IllegalArgumentException for a number that is no node type
     */
    public static DOMNodeType valueOf(long value) {
        // The long argument is compared with the int value after widening. This overload sits
        // beside the enum's own valueOf(String).
        for (DOMNodeType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown node type: " + value);
    }
}
