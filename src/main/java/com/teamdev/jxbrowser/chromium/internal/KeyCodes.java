package com.teamdev.jxbrowser.chromium.internal;

/**
 * Translates AWT key codes into the key codes the engine expects.
 */
public interface KeyCodes {
    /**
     * Returns the code the engine should receive for one AWT VK_ code.
     */
    int toNativeKeyCode(int javaKeyCode);
}
