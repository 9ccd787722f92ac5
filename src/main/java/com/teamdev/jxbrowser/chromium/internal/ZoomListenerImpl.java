/*
 * Routes zoom-change messages from an IPC channel to the ZoomListener objects registered for one
 * browser context. initialize must be called with the channel, since that is when the handler is
 * added. The handler ignores other message types and other context ids. For a match it hands a
 * snapshot of the listeners and a ZoomEvent, built from the message's level and URL, to this
 * object's ChromiumEventQueue.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.events.ZoomEvent;
import com.teamdev.jxbrowser.chromium.events.ZoomListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnZoomChangedMessage;

import java.util.ArrayList;
import java.util.List;

public class ZoomListenerImpl {
  private final int browserContextId;
  private final List<ZoomListener> zoomListeners;
  private final ChromiumEventQueue eventQueue;
  private final ChannelListener channelListener;

  public ZoomListenerImpl(int browserContextId) {
    this.browserContextId = browserContextId;
    this.eventQueue = new ChromiumEventQueue();
    this.zoomListeners = new ArrayList<ZoomListener>();
    this.channelListener = new ZoomMessageHandler();
  }

  private final class ZoomMessageHandler extends ChannelAdapter {
    @Override
    public final void onMessageReceived(Message message) {
      // The type check comes first, so the cast below cannot fail for a well-typed message.
      if (message.getType() == MessageType.OnZoomChanged) {
        OnZoomChangedMessage onZoomChangedMessage = (OnZoomChangedMessage) message;
        int browserContextId = onZoomChangedMessage.getBrowserContextId();
        // The local variable shadows the field name, so the field is read through owner.
        if (owner.browserContextId == browserContextId) {
          // getZoomListeners returns a copy, so adding or removing listeners during dispatch does
          // not change this delivery.
          owner.eventQueue.onZoomChanged(
              owner.
                  getZoomListeners(),
              new ZoomEvent(
                  onZoomChangedMessage.getZoomLevel(),
                  onZoomChangedMessage.
                      getURL()
              )
          );
        }
      }
    }

    /**
     * Set to the enclosing instance; the same object as ZoomListenerImpl.this.
     */
    private ZoomListenerImpl owner;

    private ZoomMessageHandler() {
      this.owner = ZoomListenerImpl.this;
    }
  }

  public void initialize(Channel channel) {
    channel.addChannelListener(channelListener);
  }

  /**
   * Duplicates by equals are ignored, so a listener receives each event once.
   */
  public void addZoomListener(ZoomListener listener) {
    if (!zoomListeners.contains(listener))
      zoomListeners.add(listener);
  }

  /**
   * Removing a listener that was never added is a no-op.
   */
  public void removeZoomListener(ZoomListener listener) {
    zoomListeners.remove(listener);
  }

  public List<ZoomListener> getZoomListeners() {
    return new ArrayList<ZoomListener>(zoomListeners);
  }
}
