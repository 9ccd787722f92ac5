/*
 * Builds, once per JVM, three java.util.logging loggers for IPC, browser and Chromium process
 * messages, and reaches them through static getters on the single enum constant. All three write
 * through one shared console handler that uses the compact formatter below. The IPC logger also
 * receives a list of enabled message types, read from the path in the jxbrowser.ipc.config.path
 * system property. Each logger has parent handlers turned off, so its records are not also passed
 * to the parent logger's handlers. setLevel applies one level to all three loggers at once.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.IPCLogger;
import com.teamdev.jxbrowser.chromium.internal.IPCLoggerConfigReader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Enum singleton: the JVM runs the constructor once, when INSTANCE is first used (for example, by
 * the first call to any static getter), so each handler is added exactly once.
 */
public enum LoggerProvider {
    INSTANCE;

    private final IPCLogger ipcLogger;
    private final Logger browserLogger;
    private final Logger chromiumProcessLogger;

    LoggerProvider() {
        ConsoleHandler consoleHandler = new ConsoleHandler();
        consoleHandler.setFormatter(new LogFormatter());

        // When the property is not set, this is null and is passed to the reader as it is.
        String ipcConfigPath = System.getProperty("jxbrowser.ipc.config.path");
        IPCLoggerConfigReader ipcLoggerConfigReader = new IPCLoggerConfigReader();
        List enabledMessageTypes = ipcLoggerConfigReader.read(ipcConfigPath);

        ipcLogger = new IPCLogger("com.teamdev.jxbrowser.ipc", null);
        // The enabled message types are set before the handler is attached, so the logger is
        // configured before anything is written to the console.
        ipcLogger.setEnabledMessageTypes(enabledMessageTypes);
        ipcLogger.setUseParentHandlers(false);
        ipcLogger.addHandler(consoleHandler);

        // Logger.getLogger returns the registered logger for this name, so other code that asks
        // for the same name gets this instance with this handler.
        browserLogger = Logger.getLogger("com.teamdev.jxbrowser.browser");
        browserLogger.setUseParentHandlers(false);
        browserLogger.addHandler(consoleHandler);

        chromiumProcessLogger = Logger.getLogger("com.teamdev.jxbrowser.process");
        chromiumProcessLogger.setUseParentHandlers(false);
        chromiumProcessLogger.addHandler(consoleHandler);
    }

    public static Logger getBrowserLogger() {
        return INSTANCE.browserLogger;
    }

    public static Logger getIPCLogger() {
        return INSTANCE.ipcLogger;
    }

    public static Logger getChromiumProcessLogger() {
        return INSTANCE.chromiumProcessLogger;
    }

    /**
     * Only the loggers' levels change here. The shared ConsoleHandler keeps its own level, which
     * is INFO unless the logging configuration says otherwise, so finer records can pass a logger
     * and still be dropped by the handler.
     */
    public static void setLevel(Level level) {
        getIPCLogger().setLevel(level);
        getBrowserLogger().setLevel(level);
        getChromiumProcessLogger().setLevel(level);
    }

    /**
     * Formats each record as one line, such as "03:15:42 WARNING: text", followed by the stack
     * trace when the record carries a throwable.
     */
    private static final class LogFormatter extends Formatter {
        private static final String lineSeparator = System.getProperty("line.separator");
        /**
         * "hh" is a 12-hour field with no AM/PM marker, so a record at 15:04:05 prints as
         * 03:04:05.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.getDefault());

        @Override
        public final String format(LogRecord logRecord) {
            StringBuilder out = new StringBuilder();
            // getMessage gives the raw message and formatMessage is never called, so "{0}"-style
            // parameters appear literally.
            out.append(timeFormat.format(new Date(logRecord.getMillis())))
                    .append(' ')
                    .append(logRecord.getLevel().getLocalizedName())
                    .append(": ")
                    .append(logRecord.getMessage())
                    .append(lineSeparator);
            Throwable throwable = logRecord.getThrown();
            if (throwable != null) {
                try {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    throwable.printStackTrace(printWriter);
                    // Closing flushes the PrintWriter into the StringWriter, so the full trace is
                    // there before toString reads it.
                    printWriter.close();
                    out.append(stringWriter.toString());
                } catch (Exception e) {
                    // ignore
                }
            }
            return out.toString();
        }
    }
}
