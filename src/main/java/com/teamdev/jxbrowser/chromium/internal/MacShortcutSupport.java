/*
 * Turns Command-key shortcuts from AWT key events into editor commands and sends them to the
 * render process of one web view.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.EditorCommand;

import java.awt.event.KeyEvent;

public class MacShortcutSupport {

    private final WebView webView;

    public MacShortcutSupport(WebView webView) {
        this.webView = webView;
    }

    public void handleKeyPress(KeyEvent event) {
        // Only key presses with the Meta (Command) modifier are handled; other keys, and Meta keys
        // that MacShortcutsCommandFactory doesn't map, are ignored.
        if (!event.isMetaDown()) {
            return;
        }
        EditorCommand command;
        if ((command = MacShortcutsCommandFactory.create(event.getKeyCode())) == null) {
            return;
        }
        // The render process is looked up through WebViewManager.INSTANCE on each key press rather
        // than stored.
        RenderProcess renderProcess = WebViewManager.INSTANCE.getRenderProcess(webView);
        // The command runs in the focused frame and takes no value.
        renderProcess.executeCommand(Browser.FOCUSED_FRAME_ID, command.getCommandText(), null);

    }

}
