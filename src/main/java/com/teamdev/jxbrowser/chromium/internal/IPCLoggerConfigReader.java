package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Reads which message types the IPC logger prints: a file of {@link MessageType} names separated
 * by white space or commas. It runs while the loggers are being made, so it logs nothing itself.
 */
public class IPCLoggerConfigReader {

    /**
     * Returns the listed types; an unset or unreadable path gives an empty list, and unknown names
     * are skipped.
     */
    public List<MessageType> read(String path) {
        // Duplicates stay in the list, and names must match the enum constants exactly, case
        // included.
        List<MessageType> types = new ArrayList<MessageType>();
        if (path == null) {
            return types;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // Spaces, tabs and commas all separate names, so "A, B" and "A B" read alike;
                    // blank lines add nothing.
                    StringTokenizer tokenizer = new StringTokenizer(line, " \t,");
                    while (tokenizer.hasMoreTokens()) {
                        try {
                            types.add(MessageType.valueOf(tokenizer.nextToken()));
                        } catch (IllegalArgumentException ignore) {
                        }
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException ignore) {
        }
        // An IOException part way through keeps the types read before it.
        return types;
    }
}
