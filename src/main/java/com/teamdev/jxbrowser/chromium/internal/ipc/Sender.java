package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;

/**
 * Sends messages to the remote process.
 */
public interface Sender {

    /**
     * Sends the message without waiting for a response.
     */
    void send(Message message);

    /**
     * Sends the message and waits for the response: the incoming message of the same type and
     * uid.
     */
    <T extends Message> T post(T message);
}
