/*
 * Base for node wrappers, holding the native node pointer together with the factory and context it
 * was created with. Subclasses reach the channel only through the context, looking it up again on
 * each getChannel or post call.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;

/**
 * This class defines a base wrapper for a DOM node.
 *
 */
public abstract class NodePtr {
  private final long ptr;
  private final DOMFactory factory;
  private final DOMContext context;

  protected NodePtr(long ptr, DOMFactory factory, DOMContext context) {
    this.ptr = ptr;
    this.factory = factory;
    this.context = context;
  }

  protected long getPtr() {
    return ptr;
  }

  protected DOMFactory getFactory() {
    return factory;
  }

  protected DOMContext getContext() {
    return context;
  }

  protected Channel getChannel() {
    return context.getChannel();
  }

  protected <T extends Message> T post(T message) {
    return context.getChannel().post(message);
  }
}
