/*
 * Shows a separate heavyweight Swing popup that renders a second widget at bounds relative to the
 * owner view. show waits for the Browser channel of routingId, builds a Widget and WidgetView on
 * it, creates the popup through reflection and registers listeners. The popup is then made visible
 * later on the event dispatch thread. Moving the window, losing window focus or the view no longer
 * showing calls dispose, which sends DisposePopupMessage and unregisters those listeners. The
 * popup is hidden only in the callback that fires when this Browser channel is removed.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.ChannelType;
import com.teamdev.jxbrowser.chromium.internal.ipc.IPC;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DisposePopupMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;

import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

public class PopupWidget {
  private final FocusLossListener focusLossListener;
  private final ComponentMoveListener componentMoveListener;
  private final HierarchyWatcher hierarchyListener;
  /**
   * The offset in x and y is added to the view's screen location, and the size becomes the popup
   * view's preferred size.
   */
  private final Rectangle bounds;
  private final int routingId;
  final WidgetView view;
  /**
   * Package-private and assigned by show; it stays null until the reflective call succeeds.
   */
  Popup popup;
  private Channel channel;

  public PopupWidget(WidgetView view, int routingId, Rectangle bounds) {
    this.view = view;
    this.routingId = routingId;
    this.bounds = bounds;
    focusLossListener = new FocusLossListener();
    componentMoveListener = new ComponentMoveListener();
    hierarchyListener = new HierarchyWatcher();
  }

  public void dispose() {
    // Skips the message when show never obtained a channel or the channel is closed; dispose can
    // run from any of the three listeners.
    if (channel != null && !channel.isClosed()) {
      channel.send(new DisposePopupMessage(MessageUIDGenerator.generate()));
    }

    view.removeHierarchyListener(hierarchyListener);

    Window window = SwingUtilities.getWindowAncestor(view);
    if (window != null) {
      window.removeComponentListener(componentMoveListener);
      window.removeWindowFocusListener(focusLossListener);
    }
  }

  public void show() {
    final IPC ipc = view.getWidget().getIPC();
    if (!ipc.hasChannel(routingId, ChannelType.Browser)) {
      // This method will release once the channel is available.
      ipc.waitChannel(routingId, ChannelType.Browser);
    }

    channel = ipc.getChannel(routingId, ChannelType.Browser);
    // If no channel exists even after waiting, nothing is shown and no listeners are registered.
    if (channel == null) {
      return;
    }

    Widget widget = new Widget(channel, ipc);
    final WidgetView popupView = new WidgetView(widget);
    popupView.setPreferredSize(bounds.getSize());

    // Converts to screen coordinates: bounds at (10, 20) with the view at (100, 200) on screen
    // places the popup at (110, 220); getLocationOnScreen requires the view to be showing.
    Point locationOnScreen = view.getLocationOnScreen();
    int x = bounds.x + locationOnScreen.x;
    int y = bounds.y + locationOnScreen.y;

    try {
      PopupFactory popupFactory = PopupFactory.getSharedInstance();
      Class<?> clazz = popupFactory.getClass();
      // Walks up from the runtime factory class to PopupFactory itself, because getDeclaredMethod
      // only finds methods declared on that exact class.
      while (!clazz.isAssignableFrom(PopupFactory.class)) {
        clazz = clazz.getSuperclass();
      }
      Method method = clazz.getDeclaredMethod(
          "getHeavyWeightPopup", Component.class, Component.class, int.class, int.class);
      // The method is not public, so access is forced; any reflection failure is rethrown
      // unchecked before any listener is registered.
      method.setAccessible(true);
      popup = (Popup)method.invoke(popupFactory, view.getComponent(), popupView, x, y);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    view.addHierarchyListener(hierarchyListener);
    Window window = SwingUtilities.getWindowAncestor(view);
    if (window != null) {
      window.addComponentListener(componentMoveListener);
      window.addWindowFocusListener(focusLossListener);
    }

    // Captures the channel of this show call so the listener compares against it even if the
    // channel field changes later.
    final Channel currentChannel = channel;
    ipc.addIPCListener(new IPCAdapter() {
      @Override
      public void onChannelRemoved(Channel removedChannel) {
        boolean isBrowserChannel = removedChannel.getType() == ChannelType.Browser;
        boolean isCurrentChannel =
            removedChannel.getChannelId() == currentChannel.getChannelId();
        if (isCurrentChannel && isBrowserChannel) {
          // The listener unregisters itself, so it acts only once for this popup.
          ipc.removeIPCListener(this);
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              // Hides the popup on the event thread and restores Enter handling that was switched
              // off when the popup was shown.
              popup.hide();
              view.setIgnoreEnterKeyTypedEvent(false);
            }
          });
        }
      }
    });

    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // Enter key-typed events on the owner view are ignored while the popup is visible; the
        // flag is cleared when the popup hides.
        view.setIgnoreEnterKeyTypedEvent(true);
        popup.show();
      }
    });
  }

  private final class FocusLossListener extends WindowAdapter {
    @Override
    public void windowLostFocus(WindowEvent e) {
      dispose();
    }
  }

  private final class ComponentMoveListener extends ComponentAdapter {
    @Override
    public void componentMoved(ComponentEvent e) {
      dispose();
    }
  }

  private final class HierarchyWatcher implements HierarchyListener {
    @Override
    public void hierarchyChanged(HierarchyEvent e) {
      // Reacts only to showing-state changes; other hierarchy changes leave the popup open while
      // the view is still showing.
      if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
        if (!view.isShowing()) {
          dispose();
        }
      }
    }
  }
}
