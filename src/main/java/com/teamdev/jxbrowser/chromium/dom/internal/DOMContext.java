package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.events.DOMEvent;
import com.teamdev.jxbrowser.chromium.internal.ChromiumEventQueue;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DOMEventMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnHandleDOMEventMessage;

/**
 * The render channel a document's nodes talk over, and the builder of the events they receive.
 */
public final class DOMContext {
    private final Channel channel;

    public DOMContext(Channel channel, ChromiumEventQueue eventQueue) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * The node the listener was added to is the event's current target; the message does not
     * carry that node's type, so it is given as a plain event target.
     */
    public DOMEvent createEvent(DOMEventMessage message) {
        // A new factory is created for every event.
        DOMFactory factory = new DOMFactory(this);
        // The message has to be an OnHandleDOMEventMessage; any other DOMEventMessage makes this
        // cast throw ClassCastException.
        return factory.createEvent(new EventTarget(message.getTargetPtr(), factory, this),
                (OnHandleDOMEventMessage) message);
    }
}
