package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Logger;

/**
 * Logs the output of the Chromium process line by line on a thread of its own.
 */
public class ChromiumProcessLogger {

    private static final Logger logger = LoggerProvider.getChromiumProcessLogger();

    /**
     * Starts draining the process output and returns at once.
     */
    public void startLogging(final Process process) {
        // Draining keeps the process from blocking on a full output pipe. Only standard output is
        // read.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(process.getInputStream()));
                try {
                    String line;
                    // Ends when the process closes its output.
                    while ((line = reader.readLine()) != null) {
                        logger.info(line);
                    }
                } catch (IOException ignored) {
                    // The process has gone.
                }
            }
        }, "Chromium Process Logger");
        // Daemon, so this thread never keeps the JVM running.
        thread.setDaemon(true);
        thread.start();
    }
}
