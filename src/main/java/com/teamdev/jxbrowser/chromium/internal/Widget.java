/*
 * Translates AWT mouse, wheel and keyboard events into IPC messages and sends them over a channel,
 * along with bounds and focus changes. Each forwarding method reads coordinates, modifiers and
 * timestamps from the event, adds the component's screen origin, and sends one message tagged with
 * a fresh id from MessageUIDGenerator. Keyboard handling depends on call order: a key press
 * records a key code, the following typed event reuses it, and the release clears it. On Windows,
 * drags made while the cursor is hidden go through MouseDragEventConverter and are sent as wheel
 * messages.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.FocusMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardKeyboardMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardMouseMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ForwardMouseWheelMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.SetBoundsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.UnfocusMessage;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.lang.reflect.Field;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class Widget {

    private final static Logger logger = LoggerProvider.getIPCLogger();

    private final IPC ipc;
    private final Channel channel;

    /**
     * Maps AWT key codes to native ones; on Windows a non-zero raw code read from the event
     * overrides this mapping.
     */
    private final KeyCodes keyCodes;
    private final MouseDragEventConverter mouseDragEventConverter;
    /**
     * Key code recorded by the last press and read by the next typed event, with zero meaning
     * none. On Windows it holds the event's raw code, elsewhere the AWT key code.
     */
    private int lastNativeKeyCode;

    public Widget(Channel channel, IPC ipc) {
        this.channel = channel;
        this.ipc = ipc;
        this.keyCodes = KeyCodesFactory.create();
        this.mouseDragEventConverter = new MouseDragEventConverter();
    }

    public IPC getIPC() {
        return ipc;
    }

    public Channel getChannel() {
        return channel;
    }

    public void forwardMouseWheelEvent(MouseWheelEvent e) {
        sendMouseWheelEvent(e, 33);
    }

    private void sendMouseWheelEvent(MouseWheelEvent e, int id) {
        Component component = e.getComponent();
        Point locationOnScreen = component.getLocationOnScreen();
        int screenX = locationOnScreen.x + e.getX();
        int screenY = locationOnScreen.y + e.getY();
        int xMoved = e.getX();
        int yMoved = e.getY();
        int x = e.getX();
        int y = e.getY();
        // Both scroll amounts are negated before sending, so a wheel rotation of 2 from AWT is
        // sent as -2.
        int unitsToScroll = -e.getUnitsToScroll();
        int wheelRotation = -e.getWheelRotation();
        int scrollType = e.getScrollType();
        long when = e.getWhen();
        int modifiersEx = e.getModifiersEx();
        boolean precise = e.isShiftDown();

        ForwardMouseWheelMessage message =
                new ForwardMouseWheelMessage(MessageUIDGenerator.generate(), x, y,
                                             xMoved, yMoved, screenX, screenY,
                                             scrollType, wheelRotation, unitsToScroll,
                                             when, modifiersEx, precise, id);
        channel.send(message);
    }

    public void forwardTouchMoveEvent(MouseEvent e) {
        // One drag event can yield zero or more wheel events; each is sent with id 1 rather than
        // the 33 used by forwardMouseWheelEvent.
        List<MouseWheelEvent> mouseWheelEvents = mouseDragEventConverter.getMouseWheelEvents(e);
        for (MouseWheelEvent event : mouseWheelEvents) {
            int id = 1;
            sendMouseWheelEvent(event, id);
        }
    }

    public void forwardMouseEvent(MouseEvent e) {
        // Only Windows drags with a hidden cursor take the wheel path; any other event resets the
        // converter so an earlier drag sequence does not carry into the next.
        if (e.getID() == MouseEvent.MOUSE_DRAGGED && Environment.isWindows() &&
                !SharedMemoryLibrary.getInstance().isCursorVisible()) {
            forwardTouchMoveEvent(e);
            return;
        }
        mouseDragEventConverter.reset();
        Component component = e.getComponent();
        // getLocationOnScreen throws when the component is not showing, so a hidden component uses
        // origin (0, 0) and screen coordinates equal the local ones.
        Point locationOnScreen = component.isShowing() ? component.getLocationOnScreen() : new Point();
        int id = e.getID();
        int x = e.getX();
        int y = e.getY();
        int screenX = locationOnScreen.x + x;
        int screenY = locationOnScreen.y + y;
        int xMoved = x;
        int yMoved = y;
        // Left maps to 1, middle to 2, right to 3, none to 0; left is tested first, so it wins
        // when several buttons apply.
        int button = SwingUtilities.isLeftMouseButton(e) ?
                1 : (SwingUtilities.isMiddleMouseButton(e) ? 2 : (SwingUtilities.isRightMouseButton(e) ? 3 : 0));
        int clickCount = e.getClickCount();
        long when = e.getWhen();
        int modifiersEx = e.getModifiersEx();

        ForwardMouseMessage message =
                new ForwardMouseMessage(MessageUIDGenerator.generate(), id, x, y,
                                        screenX, screenY, xMoved, yMoved,
                                        button, clickCount, when, modifiersEx);

        channel.send(message);
    }

    public void forwardKeyPressedEvent(KeyEvent e) {
        // Must run before forwardKeyTypedEvent for the same key, since the typed event takes its
        // key code from this field.
        lastNativeKeyCode = (Environment.isWindows()) ? getNativeKeyCode(e) : e.getKeyCode();
        long when = e.getWhen();
        sendKeyboardEvent(e, KeyEvent.KEY_PRESSED, when);
    }

    public void forwardKeyTypedEvent(KeyEvent e) {
        KeyEvent newEvent;
        if (Environment.isWindows()) {
            // A KEY_PRESSED copy is built to carry the code from the preceding press, falling back
            // to the typed event's own raw code when no press was recorded.
            int keyCode = lastNativeKeyCode != 0 ? lastNativeKeyCode : getNativeKeyCode(e);
            newEvent = new KeyEvent(e.getComponent(), KeyEvent.KEY_PRESSED, e.getWhen(), e.getModifiers(), keyCode,
                                    e.getKeyChar(), e.getKeyLocation());
            // Stores the key code in the new event's private 'rawCode' field.
            long nativeKeyCode = keyCode;
            try {
                // Writing rawCode lets getNativeKeyCode read it back in sendKeyboardEvent: if the
                // press recorded 65, the copy gets keyCode 65 and rawCode 65, and 65 is sent. On
                // failure the error is logged and rawCode keeps its default.
                Field field = newEvent.getClass().getDeclaredField("rawCode");
                field.setAccessible(true);
                field.setLong(newEvent, nativeKeyCode);
            } catch (IllegalAccessException ex) {
                logger.log(Level.SEVERE, "Failed to set native key code.", ex);
            } catch (NoSuchFieldException ex) {
                logger.log(Level.SEVERE, "Failed to set native key code.", ex);
            }
        } else {
            int keyCode = lastNativeKeyCode != 0 ? lastNativeKeyCode : e.getKeyCode();
            newEvent = new KeyEvent(e.getComponent(), KeyEvent.KEY_PRESSED, e.getWhen(), e.getModifiers(), keyCode,
                                    e.getKeyChar(), e.getKeyLocation());
        }
        long when = e.getWhen();
        // The copy only carries the key code; the message is sent with the KEY_TYPED id and the
        // original timestamp.
        sendKeyboardEvent(newEvent, KeyEvent.KEY_TYPED, when);
    }

    public void forwardKeyReleasedEvent(KeyEvent e) {
        // Cleared so a later typed event without a press does not reuse this key's code.
        lastNativeKeyCode = 0;
        long when = e.getWhen();
        sendKeyboardEvent(e, KeyEvent.KEY_RELEASED, when);
    }

    private void sendKeyboardEvent(KeyEvent e, int id, long when) {
        final char character = e.getKeyChar();
        final int modifiers = e.getModifiersEx();
        final int keyCode = e.getKeyCode();
        // The mapped code is the default; a raw code of zero, also what getNativeKeyCode returns
        // on failure, leaves it unchanged.
        int nativeKeyCode = keyCodes.toNativeKeyCode(keyCode);
        // On Windows the event's raw code takes precedence when it is set.
        if (Environment.isWindows()) {
            int rawKeyCode = getNativeKeyCode(e);
            if (rawKeyCode != 0) {
                nativeKeyCode = rawKeyCode;
            }
        }
        // Return is detected by comparing the key code to carriage return (13) on Windows and line
        // feed (10) elsewhere.
        final boolean isReturn = (Environment.isWindows())
                ? (e.getKeyCode() == '\r')
                : (e.getKeyCode() == '\n');
        ForwardKeyboardMessage message =
                new ForwardKeyboardMessage(MessageUIDGenerator.generate(), id, nativeKeyCode, isReturn, character, when,
                                           modifiers);
        channel.send(message);
    }

    // Reads the private 'rawCode' field of the AWT key event.
    private static int getNativeKeyCode(KeyEvent keyEvent) {
        // Returns zero when the field cannot be found or read, after logging; callers treat zero
        // as no raw code.
        int keyCode = 0;
        try {
            Field field = keyEvent.getClass().getDeclaredField("rawCode");
            field.setAccessible(true);
            keyCode = (int) field.getLong(keyEvent);
        } catch (NoSuchFieldException e) {
            logger.log(Level.SEVERE, "Failed to get native key code.", e);
        } catch (IllegalAccessException e) {
            logger.log(Level.SEVERE, "Failed to get native key code.", e);
        }
        return keyCode;
    }

    public void setBounds(Rectangle bounds) {
        // Bounds, focus and unfocus messages are dropped silently once the channel is closed.
        if (channel.isClosed()) {
            return;
        }
        final SetBoundsMessage msg = new SetBoundsMessage(MessageUIDGenerator.generate(), bounds);
        channel.send(msg);
    }

    public void focus() {
        if (channel.isClosed()) {
            return;
        }
        channel.send(new FocusMessage(MessageUIDGenerator.generate()));
    }

    public void unfocus() {
        if (channel.isClosed()) {
            return;
        }
        channel.send(new UnfocusMessage(MessageUIDGenerator.generate()));
    }

}
