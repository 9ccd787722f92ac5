package com.teamdev.jxbrowser.chromium;

/**
 * Shows a context menu when the user right-clicks a page.
 */
public interface ContextMenuHandler {
    /**
     * Returns nothing, so showing and closing the menu are up to the implementation.
     */
    void showContextMenu(ContextMenuParams params);
}
