/*
 * Supplies a stateless translation from AWT key codes to engine key codes. F13 to F24 map by
 * offset from one base code. A fixed set of punctuation, editing and modifier keys map through the
 * switch. Keypad arrows fold into the plain arrow keys, and every other code passes through
 * unchanged.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.awt.event.KeyEvent;

/**
 * Creates the {@link KeyCodes} for this platform. The engine takes Chromium's key codes, the
 * Windows virtual-key values, on every platform; most AWT codes already equal them.
 */
public final class KeyCodesFactory {

    public static KeyCodes create() {
        return new KeyCodes() {
            @Override
            public int toNativeKeyCode(int javaKeyCode) {
                // The range test relies on AWT's codes for F13 to F24 being twelve consecutive
                // values.
                if (javaKeyCode >= KeyEvent.VK_F13 && javaKeyCode <= KeyEvent.VK_F24) {
                    // For example, VK_F13 gives 0x7C, and VK_F24, eleven above VK_F13, gives 0x7C
                    // + 11 = 0x87.
                    return 0x7C + javaKeyCode - KeyEvent.VK_F13;
                }
                switch (javaKeyCode) {
                    case KeyEvent.VK_ENTER: return 0x0D;
                    case KeyEvent.VK_COMMA: return 0xBC;
                    case KeyEvent.VK_MINUS: return 0xBD;
                    case KeyEvent.VK_PERIOD: return 0xBE;
                    case KeyEvent.VK_SLASH: return 0xBF;
                    case KeyEvent.VK_SEMICOLON: return 0xBA;
                    case KeyEvent.VK_EQUALS: return 0xBB;
                    case KeyEvent.VK_OPEN_BRACKET: return 0xDB;
                    case KeyEvent.VK_BACK_SLASH: return 0xDC;
                    case KeyEvent.VK_CLOSE_BRACKET: return 0xDD;
                    case KeyEvent.VK_DELETE: return 0x2E;
                    case KeyEvent.VK_INSERT: return 0x2D;
                    case KeyEvent.VK_PRINTSCREEN: return 0x2C;
                    case KeyEvent.VK_HELP: return 0x2F;
                    // The meta key and the Windows key fall through to the same case, so the
                    // engine sees them as one key.
                    case KeyEvent.VK_META:
                    case KeyEvent.VK_WINDOWS: return 0x5B;
                    case KeyEvent.VK_CONTEXT_MENU: return 0x5D;
                    case KeyEvent.VK_ALT_GRAPH: return 0xA5;
                    // The keypad arrows have their own AWT codes; returning the plain arrow codes
                    // makes them indistinguishable from the main arrow keys.
                    case KeyEvent.VK_KP_LEFT: return KeyEvent.VK_LEFT;
                    case KeyEvent.VK_KP_UP: return KeyEvent.VK_UP;
                    case KeyEvent.VK_KP_RIGHT: return KeyEvent.VK_RIGHT;
                    case KeyEvent.VK_KP_DOWN: return KeyEvent.VK_DOWN;
                    // Any code not handled above, including letters and digits, is returned as it
                    // came.
                    default: return javaKeyCode;
                }
            }
        };
    }
}
