package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.EventObject;

/**
 * A console message of a page; the source is the browser.
 */
public final class ConsoleEvent extends EventObject {
    private final Level level;
    private final int lineNumber;
    private final String message;
    private final String sourceId;

    public ConsoleEvent(Browser browser, Level level, int lineNumber, String message, String sourceId) {
        super(browser);
        this.level = level;
        this.lineNumber = lineNumber;
        this.message = message;
        this.sourceId = sourceId;
    }

    public Level getLevel() {
        return level;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getMessage() {
        return message;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * The level of a console message, carried as an int by the engine.
     */
    public enum Level {
        DEBUG(0), LOG(1), WARNING(2), ERROR(3);

        private final int value;

        Level(int value) {
            this.value = value;
        }

        /**
         * Maps the engine's value to a level; an unknown value gives LOG, so the message is still
         * delivered.
         */
        public static Level valueOf(int value) {
            // This overload sits beside the enum's own valueOf(String).
            for (Level level : values()) {
                if (level.value == value) {
                    return level;
                }
            }
            return LOG;
        }
    }
}
