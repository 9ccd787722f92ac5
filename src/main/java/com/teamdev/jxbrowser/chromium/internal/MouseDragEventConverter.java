/*
 * Turns a sequence of mouse-drag positions into synthetic mouse-wheel events, so that dragging
 * scrolls by the distance moved. The first event after construction or reset only records its
 * position. Each later call compares against the stored position, yields up to two wheel events
 * (horizontal, then vertical) and then stores the new position. Without a reset between drags, the
 * next drag's first event scrolls by the jump from the old position.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

public class MouseDragEventConverter {

    /**
     * -1 in both coordinates marks "no previous position"; a real position of (-1, -1) is also
     * read as unset.
     */
    private int lastX = -1;
    private int lastY = -1;

    public static int getHorizontalWheelRotation(int current, int previous) {
        return current - previous;
    }

    public static int getVerticalWheelRotation(int current, int previous) {
        return current - previous;
    }

    public void reset() {
        lastX = -1;
        lastY = -1;
    }

    public List<MouseWheelEvent> getMouseWheelEvents(MouseEvent event) {
        List<MouseWheelEvent> events = new ArrayList<MouseWheelEvent>();

        int x = event.getX();
        int y = event.getY();

        if (lastX == -1 && lastY == -1) {
            lastX = x;
            lastY = y;
            return events;
        }
        MouseWheelEvent wheelEvent;
        // The rotation is the previous coordinate minus the current one, so dragging right from
        // x=10 to x=15 gives -5, and dragging down likewise gives a negative vertical rotation.
        if ((wheelEvent = createWheelEvent(event, getHorizontalWheelRotation(lastX, x), true)) != null) {
            events.add(wheelEvent);
        }
        if ((wheelEvent = createWheelEvent(event, getVerticalWheelRotation(lastY, y), false)) != null) {
            events.add(wheelEvent);
        }
        lastX = x;
        lastY = y;

        return events;
    }

    private static MouseWheelEvent createWheelEvent(MouseEvent event, int offset, boolean isHorizontal) {
        // No event is made for an axis that didn't move.
        if (offset != 0) {
            int modifiers = event.getModifiersEx();
            if (isHorizontal) {
                // Horizontal scrolling is signalled by adding the Shift modifier to an ordinary
                // wheel event.
                modifiers |= InputEvent.SHIFT_DOWN_MASK;
            }
            // The cast requires the event source to be a Component; the scroll amount is 1 and the
            // wheel rotation equals the pixel offset.
            return new MouseWheelEvent((Component) event.getSource(),
                                            MouseEvent.MOUSE_WHEEL,
                                            event.getWhen(),
                                            modifiers,
                                            event.getX(),
                                            event.getY(),
                                            0,
                                            false,
                                            MouseWheelEvent.WHEEL_UNIT_SCROLL,
                                            1,
                                            offset);
        }
        return null;
    }
}
