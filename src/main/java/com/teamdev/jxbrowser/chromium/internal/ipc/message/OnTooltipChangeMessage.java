/*
 * Carries one @MessageField string, the tooltip text, set at construction and returned by
 * getTooltipText without any empty or null check.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * Tells the new tooltip text (empty or null clears it).
 */
public class OnTooltipChangeMessage extends DataMessage {
    @MessageField
    private String tooltipText;

    /**
     * Leaves tooltipText null.
     */
    public OnTooltipChangeMessage(int uid) {
        super(uid);
    }

    public OnTooltipChangeMessage(int uid, String tooltipText) {
        super(uid);
        this.tooltipText = tooltipText;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    @Override
    public String toString() {
        // An empty text prints as tooltipText='' and a null one as tooltipText='null'.
        return "OnTooltipChangeMessage{" +
               "type=" + getType() +
               ", uid=" + getUID() +
               ", tooltipText='" + tooltipText + '\'' +
               '}';
    }
}
