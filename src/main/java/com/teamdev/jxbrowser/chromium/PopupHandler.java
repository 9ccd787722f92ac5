package com.teamdev.jxbrowser.chromium;

/**
 * Decides about pop-up windows: the returned container receives the new browser, and null refuses
 * the pop-up.
 */
public interface PopupHandler {
    PopupContainer handlePopup(PopupParams params);
}
