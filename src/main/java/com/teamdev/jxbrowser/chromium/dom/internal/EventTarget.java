/*
 * Wraps a native DOM node so Java listeners can subscribe to its events. Adding a listener posts
 * an Add message, and the returned message carries a native listener pointer, which is stored next
 * to the Java listener under its event type. Incoming DOMEventMessage objects on the shared
 * channel are matched by target pointer and listener pointer back to that entry. The listener is
 * then called with an event built by the context. Registration, removal and the event-time lookup
 * all hold this object's lock, so the map is only read or changed under it.
 */
package com.teamdev.jxbrowser.chromium.dom.internal;

import com.teamdev.jxbrowser.chromium.dom.events.DOMEventListener;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventTarget;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventType;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.AddRemoveDOMEventsListenerMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DOMEventMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements the DOMEventTarget interface.
 *
 */
public class EventTarget extends NodePtr implements DOMEventTarget {
  /**
   * Pairs the pointer the engine assigned to one registration with the Java listener it stands
   * for; the pointer is what incoming events name and what a Remove message must send back.
   */
  private static final class ListenerEntry {
    private final long listenerPtr;
    private final DOMEventListener listener;

    private ListenerEntry(long listenerPtr, DOMEventListener listener) {
      this.listenerPtr = listenerPtr;
      this.listener = listener;
    }
  }

  /**
   * Kept free of empty lists, because removeEventListener drops a type once its last entry goes.
   * An empty map therefore means no listeners at all, which is what triggers removal of the
   * channel listener. Guarded by this object's lock.
   */
  final Map<DOMEventType, List<ListenerEntry>> listenersByType = new EnumMap<DOMEventType, List<ListenerEntry>>(DOMEventType.class);

  /**
   * On the shared channel only while this node has listeners: added with the first one and removed
   * with the last, so node wrappers without listeners do not pile up on the channel.
   */
  private final Channel.ChannelListenerAdapter channelListener;

  protected EventTarget(long ptr, DOMFactory factory, final DOMContext context) {
    super(ptr, factory, context);
    // Each EventTarget's listener sees every message of the shared channel, so only events whose
    // target pointer equals this node's pointer are handled here.
    channelListener = new Channel.ChannelListenerAdapter() {
      @Override
      public void onMessageReceived(Message message) {
        if (message instanceof DOMEventMessage) {
          DOMEventMessage eventMessage = (DOMEventMessage) message;
          if (eventMessage.getTargetPtr() == getPtr()) {
            // The lookup takes this object's lock, under which listenersByType is changed; the
            // callback runs without it. An event that arrives after its listener was removed finds
            // none and is dropped.
            DOMEventListener listener;
            synchronized (EventTarget.this) {
              listener = findListener(eventMessage.getEventType(), eventMessage.getListenerPtr());
            }
            if (listener != null) {
              listener.handleEvent(context.createEvent(eventMessage));
            }
          }
        }
      }
    };
  }

  @Override
  public synchronized void addEventListener(DOMEventType eventType, DOMEventListener listener, boolean useCapturePhase) {
    if (eventType == null) {
      throw new IllegalArgumentException("The eventType parameter cannot be null.");
    }
    if (listener == null) {
      throw new IllegalArgumentException("The listener parameter cannot be null.");
    }
    // Duplicates are judged by equals on the listener within this event type only; the capture
    // flag is not compared, so the same listener added again with the other flag is ignored.
    if (isRegistered(eventType, listener)) {
      return;
    }
    // The listener pointer is sent as 0 and read back from the returned message, so the entry is
    // stored only after that message has come back.
    AddRemoveDOMEventsListenerMessage addEventListenerMessage = post(new AddRemoveDOMEventsListenerMessage(
            MessageUIDGenerator.generate(),
            AddRemoveDOMEventsListenerMessage.Flag.Add,
            getPtr(),
            0L,
            eventType.getValue(),
            useCapturePhase
    ));
    long listenerPtr = addEventListenerMessage.getListenerPtr();

    if (!listenersByType.containsKey(eventType)) {
      listenersByType.put(eventType, new ArrayList<ListenerEntry>());
    }

    List<ListenerEntry> listeners = listenersByType.get(eventType);
    listeners.add(new ListenerEntry(listenerPtr, listener));
    // Adding the channel listener again has no effect.
    getChannel().addChannelListener(channelListener);
  }

  @Override
  public synchronized void removeEventListener(DOMEventType eventType, DOMEventListener listener, boolean useCapturePhase) {
    if (eventType == null) {
      throw new IllegalArgumentException("The eventType parameter cannot be null.");
    }
    if (listener == null) {
      throw new IllegalArgumentException("The listener parameter cannot be null.");
    }
    if (!isRegistered(eventType, listener)) {
      return;
    }

    ListenerEntry listenerEntry = findEntry(eventType, listener);

    if (listenerEntry == null) {
      throw new IllegalArgumentException("The listener is not registered.");
    }

    List<ListenerEntry> entries = listenersByType.get(eventType);
    // The local entry goes before the Remove message is posted, so an event for this pointer that
    // arrives in between finds no entry and is dropped.
    entries.remove(listenerEntry);
    if (entries.isEmpty()) {
      listenersByType.remove(eventType);
    }
    if (listenersByType.isEmpty()) {
      getChannel().removeChannelListener(channelListener);
    }

    long listenerPtr = listenerEntry.listenerPtr;

    // The capture flag comes from this call's argument, since the entry does not record the one
    // used when adding.
    post(new AddRemoveDOMEventsListenerMessage(
            MessageUIDGenerator.generate(),
            AddRemoveDOMEventsListenerMessage.Flag.Remove,
            getPtr(),
            listenerPtr,
            eventType.getValue(),
            useCapturePhase
    ));
  }

  /**
   * Returns a new list, so callers can change it without touching the registrations. A null or
   * unregistered type gives an empty list, since EnumMap.containsKey is false for null.
   */
  @Override
  public synchronized List<DOMEventListener> getEventListeners(DOMEventType eventType) {
    List<DOMEventListener> result = new ArrayList<DOMEventListener>();
    if (listenersByType.containsKey(eventType)) {
      List<ListenerEntry> entries = listenersByType.get(eventType);
      for (ListenerEntry entry : entries) {
        result.add(entry.listener);
      }
    }
    return result;
  }

  /**
   * Linear search by equals within one type; every caller holds this object's lock.
   */
  private ListenerEntry findEntry(DOMEventType eventType, DOMEventListener listener) {
    if (listenersByType.containsKey(eventType)) {
      List<ListenerEntry> entries = listenersByType.get(eventType);
      for (ListenerEntry entry : entries) {
        if (entry.listener.equals(listener)) {
          return entry;
        }
      }
    }
    return null;
  }

  private boolean isRegistered(DOMEventType eventType, DOMEventListener listener) {
    return findEntry(eventType, listener) != null;
  }

  /**
   * Matches by native pointer rather than by listener, because incoming events identify the
   * registration only by that pointer.
   */
  private ListenerEntry findEntryByPtr(DOMEventType eventType, long listenerPtr) {
    if (listenersByType.containsKey(eventType)) {
      for (ListenerEntry entry : listenersByType.get(eventType)) {
        if (entry.listenerPtr == listenerPtr) {
          return entry;
        }
      }
    }
    return null;
  }

  // Resolves the registered listener for a native listener pointer reported by the engine, or null.
  private DOMEventListener findListener(String eventTypeName, long listenerPtr) {
    DOMEventType eventType = DOMEventType.valueFromString(eventTypeName);
    ListenerEntry entry = findEntryByPtr(eventType, listenerPtr);
    if (entry != null) {
      return entry.listener;
    }
    return null;
  }

}
