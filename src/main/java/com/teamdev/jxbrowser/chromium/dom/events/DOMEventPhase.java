package com.teamdev.jxbrowser.chromium.dom.events;

/**
 * The W3C event phases, carried as their eventPhase numbers.
 */
public enum DOMEventPhase {
    CapturingPhase(1),
    AtTarget(2),
    BubblingPhase(3);

    private final int value;

    DOMEventPhase(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the phase, or null for a number that is no phase (e.g. 0, no event being dispatched)
     */
    public static DOMEventPhase valueOf(int value) {
        // Unlike DOMNodeType.valueOf, an unknown number here gives null instead of throwing.
        for (DOMEventPhase phase : values()) {
            if (phase.value == value) {
                return phase;
            }
        }
        return null;
    }
}
