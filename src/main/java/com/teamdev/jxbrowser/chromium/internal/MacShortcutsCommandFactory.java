/*
 * Maps the AWT virtual key codes for C, X, V, A, Z and Y to the copy, cut, paste, select-all, undo
 * and redo editor commands through a fixed table filled once at class load.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.EditorCommand;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

public class MacShortcutsCommandFactory {

    private static final Map<Integer, EditorCommand> commands = new HashMap<Integer, EditorCommand>();

    static {
        commands.put(KeyEvent.VK_C, EditorCommand.COPY);
        commands.put(KeyEvent.VK_X, EditorCommand.CUT);
        commands.put(KeyEvent.VK_V, EditorCommand.PASTE);
        commands.put(KeyEvent.VK_A, EditorCommand.SELECT_ALL);
        commands.put(KeyEvent.VK_Z, EditorCommand.UNDO);
        commands.put(KeyEvent.VK_Y, EditorCommand.REDO);
    }

    /**
     * Returns null for any key code not in the table, including a null argument, since HashMap
     * allows null keys.
     */
    public static EditorCommand create(Integer keyCode) {
        return commands.get(keyCode);
    }

}
