package com.teamdev.jxbrowser.chromium.dom.events;

/**
 * DOM event types, each carried as its DOM event name, e.g. "click".
 */
public enum DOMEventType {
    ClickEvent("click"),
    DoubleClickEvent("dblclick"),
    MouseDownEvent("mousedown"),
    MouseUpEvent("mouseup"),
    MouseOverEvent("mouseover"),
    MouseOutEvent("mouseout"),
    MouseMoveEvent("mousemove"),
    KeyDownEvent("keydown"),
    KeyUpEvent("keyup"),
    KeyPressEvent("keypress"),
    FocusEvent("focus"),
    BlurEvent("blur"),
    ChangeEvent("change"),
    InputEvent("input"),
    SelectEvent("select"),
    SubmitEvent("submit"),
    ResetEvent("reset"),
    LoadEvent("load"),
    UnloadEvent("unload"),
    AbortEvent("abort"),
    ErrorEvent("error"),
    ResizeEvent("resize"),
    ScrollEvent("scroll");

    private final String value;

    DOMEventType(String value) {
        this.value = value;
    }

    /**
     * @return the DOM event name
     */
    public String getValue() {
        return value;
    }

    /**
     * @return the type with the given DOM event name, or null if there is none
     */
    public static DOMEventType valueFromString(String value) {
        // The match is exact and case sensitive ("Click" finds nothing). A null name returns null.
        for (DOMEventType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
