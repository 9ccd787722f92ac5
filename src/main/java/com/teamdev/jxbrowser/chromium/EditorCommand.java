package com.teamdev.jxbrowser.chromium;

/**
 * An editing command; its text is the command name the engine runs.
 */
public enum EditorCommand {
    CUT("Cut"), COPY("Copy"), PASTE("Paste"), SELECT_ALL("SelectAll"), UNDO("Undo"), REDO("Redo"),
    INSERT_HTML("InsertHTML");

    private final String commandText;

    EditorCommand(String commandText) {
        this.commandText = commandText;
    }

    /**
     * Passed to the engine as the command name, e.g. SELECT_ALL gives "SelectAll".
     */
    public String getCommandText() {
        return commandText;
    }
}
