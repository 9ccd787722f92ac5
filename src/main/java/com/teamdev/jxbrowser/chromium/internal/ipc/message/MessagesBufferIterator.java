package com.teamdev.jxbrowser.chromium.internal.ipc.message;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.logging.Level;

/**
 * Splits a byte buffer into whole message frames (see {@link Message} for the format). A trailing
 * partial frame is left in {@link #getLeftBytes()}; frames of unknown type or that fail to parse
 * are skipped.
 */
public class MessagesBufferIterator {

    private final byte[] buffer;
    private int position;
    private Message next;

    public MessagesBufferIterator(byte[] buffer) {
        this.buffer = buffer;
    }

    public boolean hasNext() {
        while (next == null && buffer.length - position >= 4) {
            // Big-endian, matching DataOutputStream.writeInt: the bytes 00 00 01 02 give 258.
            int length = ((buffer[position] & 0xFF) << 24) | ((buffer[position + 1] & 0xFF) << 16)
                    | ((buffer[position + 2] & 0xFF) << 8) | (buffer[position + 3] & 0xFF);
            // An incomplete frame or a negative length stops the loop here, with position still at
            // the frame's header, so getLeftBytes keeps the header too.
            if (length < 0 || buffer.length - position - 4 < length) {
                break;
            }
            int start = position + 4;
            // Position advances before parsing, so a frame that throws or has an unknown type is
            // skipped, not retried.
            position = start + length;
            try {
                next = Message.read(new DataInputStream(
                        new ByteArrayInputStream(buffer, start, length)));
            } catch (Exception e) {
                LoggerProvider.getIPCLogger().log(Level.SEVERE, "Failed to parse message.", e);
            }
        }
        return next != null;
    }

    public Message next() {
        hasNext();
        Message result = next;
        next = null;
        return result;
    }

    /**
     * Call this after hasNext() returns false. A message already parsed into next lies before
     * position and is not in the copy.
     */
    public byte[] getLeftBytes() {
        return Arrays.copyOfRange(buffer, position, buffer.length);
    }
}
