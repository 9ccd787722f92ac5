/*
 * A Swing component that shows the frames a browser widget renders and passes AWT input back to
 * it. Paint messages on the widget's channel describe a shared-memory region. Its pixels are
 * copied into memoryImage, a repaint is queued, and paint draws the image scaled by the device
 * scale factor. Mouse, key, focus and resize listeners are attached when the component is added or
 * a render view is created, and detached when it is removed, the render view is gone or the
 * widget's channel is removed. Drags in both directions are relayed as DragTargetMessage and
 * DragEndedMessage, with state shared through dragAndDropSupport.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.BrowserException;
import com.teamdev.jxbrowser.chromium.BrowserView;
import com.teamdev.jxbrowser.chromium.KeyFilter;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.LatchUtil;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCAdapter;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.IPCListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DragEndedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DragTargetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DragTargetMessage.Flag;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.DragTargetMessage.WebDragOperation;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnCursorChangeMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnPaintMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRenderViewCreatedMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRenderViewGoneMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnStartDraggingMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnTakeFocusMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ScreenChangedMessage;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.peer.ComponentPeer;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public class WidgetView extends JComponent implements BrowserView {
  private static final Logger logger = LoggerProvider.getBrowserLogger();

  private final Widget widget;
  /**
   * Last size accepted by updateSize; it starts at 0x0, so the first call with any positive size
   * goes ahead, and repeat calls with the same size return early.
   */
  private final Dimension size;
  /**
   * Holds the pixels copied from shared memory; its visible flag also records whether the input
   * listeners are attached, which addListeners tests.
   */
  private final MemoryImage memoryImage;
  private final KeyListener keyListener;
  private final FocusListener focusListener;
  /**
   * Typed as MouseHandler because the same object is registered as both mouse listener and mouse
   * wheel listener.
   */
  private final MouseHandler mouseListener;
  private final ComponentListener resizeListener;
  private final ComponentListener moveListener;
  private final IPCListener ipcListener;
  private final DragAndDropSupport dragAndDropSupport;
  private KeyFilter keyFilter;
  /**
   * When true, KEY_TYPED events for Enter are not forwarded; pressed and released events for Enter
   * still are.
   */
  private boolean ignoreEnterKeyTypedEvent;
  /**
   * Optional; while null, key presses get no extra shortcut handling.
   */
  private MacShortcutSupport macShortcutSupport;

  public WidgetView(Widget widget) {
    this.widget = widget;
    this.size = new Dimension();
    this.memoryImage = new MemoryImage();
    this.mouseListener = new MouseHandler();
    this.keyListener = new KeyHandler();
    this.resizeListener = new ResizeHandler();
    this.moveListener = new MoveHandler();
    this.focusListener = new FocusHandler();
    this.dragAndDropSupport =
        new DragAndDropSupport(new DragSourceHandler(), new DropTargetHandler());
    this.ipcListener = new IPCHandler();

    // Focusable so key events reach this component; traversal keys are disabled so Tab and
    // Shift+Tab are forwarded to the widget, and focus leaves only when an OnTakeFocus message
    // arrives.
    setFocusable(true);
    setFocusTraversalKeysEnabled(false);

    // Swing calls canImport to decide whether a transfer may land here; the answer depends only on
    // the enabled flag.
    setTransferHandler(new TransferHandler() {
      @Override
      public boolean canImport(TransferSupport support) {
        return dragAndDropSupport.isDragAndDropEnabled();
      }
    });

    // Registered for the life of the view and detached only in dispose.
    getWidget().getIPC().addIPCListener(ipcListener);

    // Messages are dispatched on their type, and types not listed are ignored; repaint and focus
    // moves are posted to the Swing thread with invokeLater.
    widget.getChannel().addChannelListener(new ChannelListener() {
      @Override
      public void onMessageReceived(Message msg) {
        MessageType msgType = msg.getType();

        // The rectangle fields give the dirty area, while the client width and height give the
        // full size of the rendered frame.
        if (msgType == MessageType.OnPaint) {
          OnPaintMessage paintMessage = (OnPaintMessage) msg;

          long pid = paintMessage.getPid();
          long ptr = paintMessage.getSharedMemoryHandle();
          int capacity = paintMessage.getSharedMemoryCapacity();
          int clientWidth = paintMessage.getClientWidth();
          int clientHeight = paintMessage.getClientHeight();
          int x = paintMessage.getRectX();
          int y = paintMessage.getRectY();
          int width = paintMessage.getRectWidth();
          int height = paintMessage.getRectHeight();
          final Rectangle dirtyRect = new Rectangle(x, y, width, height);
          Dimension size = new Dimension(clientWidth, clientHeight);

          String memFilePath = paintMessage.getMemoryFilePath();
          double deviceScaleFactor = paintMessage.getDeviceScaleFactor();
          // A new SharedMemory is built for each paint message and handed to memoryImage before
          // the dirty rectangle is copied, so a change of frame size is applied before any pixels
          // are read.
          SharedMemory memory =
              new SharedMemory(pid, ptr, capacity, size, memFilePath, deviceScaleFactor);

          memoryImage.resetMemory(memory);
          memoryImage.updatePixels(dirtyRect);
          // Only a repaint is scheduled here; the drawing itself happens later in paint.
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              repaint();
            }
          });
        } else if (msgType == MessageType.OnCursorChange) {
          OnCursorChangeMessage message = (OnCursorChangeMessage) msg;
          int cursorType = message.getCursorType();
          byte[] pixels = message.getPixels();
          int width = message.getWidth();
          int height = message.getHeight();
          // CursorType turns the numeric type, together with the bitmap and its width and height,
          // into an AWT cursor.
          Cursor cursor = CursorType.toJavaCursor(cursorType, pixels, width, height);
          setCursor(cursor);
        } else if (msgType == MessageType.OnRenderViewGone) {
          // Without a render view, input forwarding stops and the image is hidden; a later
          // OnRenderViewCreated attaches everything again.
          removeListeners();
        } else if (msgType == MessageType.OnRenderViewCreated) {
          addListeners();
        } else if (msgType == MessageType.OnTakeFocus) {
          OnTakeFocusMessage message = (OnTakeFocusMessage) msg;
          // A reverse take-focus moves AWT focus to the previous component, otherwise to the next
          // one.
          if (message.isReverse()) {
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
              }
            });
          } else {
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
              }
            });
          }
        } else if (msgType == MessageType.OnStartDragging) {
          OnStartDraggingMessage message = (OnStartDraggingMessage) msg;
          // With drag and drop off, the drag is ended at once so the widget is not left in a drag
          // that Swing will never run.
          if (!dragAndDropSupport.isDragAndDropEnabled()) {
            widget.getChannel().send(new DragEndedMessage(MessageUIDGenerator.generate()));
          } else {
            DragAndDropData data = new DragAndDropData(
                message.getURL(), message.getURLTitle(), message.getText(), message.getHTML(),
                message.getHTMLBaseURL());
            // The started flag lets processMouseMotionEvent pass MOUSE_DRAGGED events to Swing so
            // a drag gesture can be recognized; draggingFromWebView makes the drop target handler
            // ignore this view's own drag.
            dragAndDropSupport.setDragStarted(true);
            dragAndDropSupport.setData(data);
            dragAndDropSupport.setDraggingFromWebView(true);
          }
        }
      }
    });
  }

  public  void setIgnoreEnterKeyTypedEvent(boolean ignoreEnterKeyTypedEvent) {
    this.ignoreEnterKeyTypedEvent = ignoreEnterKeyTypedEvent;
  }

  @Override
  protected void processMouseMotionEvent(MouseEvent event) {
    if (event.getID() == MouseEvent.MOUSE_MOVED) {
      super.processMouseMotionEvent(event);
      widget.forwardMouseEvent(event);
    } else if (event.getID() == MouseEvent.MOUSE_DRAGGED && dragAndDropSupport.isDragStarted()) {
      super.processMouseMotionEvent(event);
      // Check whether <code>dragGestureRecognized()</code> method is called.
      if (dragAndDropSupport.isDragGestureRecognized()) {
        dragAndDropSupport.setDragStarted(false);
        dragAndDropSupport.setDragGestureRecognized(false);
      }
    } else {
      widget.forwardMouseEvent(event);
    }
  }

  public void setMacShortcutSupport(MacShortcutSupport macShortcutSupport) {
    this.macShortcutSupport = macShortcutSupport;
  }

  private void removeListeners() {
    // Hiding the image clears the flag that addListeners checks, and paint stops drawing the
    // frame; the final repaint then clears the stale frame from the screen.
    memoryImage.setVisible(false);
    removeFocusListener(focusListener);
    removeComponentListener(resizeListener);
    removeKeyListener(keyListener);
    removeMouseListener(mouseListener);
    removeMouseWheelListener(mouseListener);
    dragAndDropSupport.unregisterDragGestureHandler();
    repaint();
  }

  private void addListeners() {
    // The visible flag means the listeners are already attached; without this guard, a second
    // OnRenderViewCreated or addNotify would register each listener twice and forward every event
    // twice.
    if (!memoryImage.isVisible()) {
      addFocusListener(focusListener);
      addMouseListener(mouseListener);
      addMouseWheelListener(mouseListener);
      addKeyListener(keyListener);
      addComponentListener(resizeListener);
      memoryImage.setVisible(true);
      dragAndDropSupport.registerDragGestureHandler(this);
      repaint();
    }
  }

  @Override
  public void addNotify() {
    // super.addNotify runs first so the component has a peer and a window ancestor before
    // listeners are added and the native window handle is read.
    super.addNotify();
    addListeners();

    if (Environment.isMac()) {
      // Needed to send screen id to the native view on Mac OS X only.
      Window window = SwingUtilities.getWindowAncestor(WidgetView.this);
      if (window != null) {
        window.addComponentListener(moveListener);
      }
      // The first screen id is sent at once; later window moves send it again through
      // moveListener.
      sendScreenChanged();
    }
  }

  @Override
  public void removeNotify() {
    // Needed to send screen id to the native view on Mac OS X only.
    if (Environment.isMac()) {
      Window window = SwingUtilities.getWindowAncestor(WidgetView.this);
      if (window != null) {
        window.removeComponentListener(moveListener);
      }
    }
    // Listeners are detached before super.removeNotify, while the component is still displayable.
    removeListeners();
    super.removeNotify();
  }

  @Override
  public void dispose() {
    // Only the IPC listener is detached here; AWT listeners are detached in removeNotify.
    getWidget().getIPC().removeIPCListener(ipcListener);
  }

  @Override
  public JComponent getComponent() {
    return this;
  }

  @Override
  public Image getImage() {
    return memoryImage.getImage();
  }

  @Override
  public void updateSize(int width, int height) {
    if (width <= 0) {
      throw new IllegalArgumentException("The width parameter cannot be <= 0.");
    }

    if (height <= 0) {
      throw new IllegalArgumentException("The height parameter cannot be <= 0.");
    }

    if (size.width == width && size.height == height) {
      return;
    }
    size.setSize(width, height);

    final CountDownLatch latch = new CountDownLatch(1);
    final Dimension expectedSize = new Dimension(width, height);
    MemoryImageListener listener = new MemoryImageListener() {
      @Override
      public void onUpdated(Rectangle r) {
        // Only an update whose rectangle has exactly the requested size opens the latch; for an
        // 800x600 request, a 100x50 dirty area leaves it closed.
        if (r.getSize().equals(expectedSize)) {
          latch.countDown();
        }
      }
    };
    memoryImage.addMemoryImageListener(listener);
    // The new bounds sit at origin 0,0, unlike the component-relative bounds that ResizeHandler
    // sends.
    getWidget().setBounds(new Rectangle(width, height));

    try {
      LatchUtil.await(latch, new BrowserException("Failed to update view bounds."));
    } finally {
      // The listener is removed whether the wait succeeded or threw, so waits do not pile up
      // listeners on memoryImage.
      memoryImage.removeMemoryImageListener(listener);
    }
  }

  public Widget getWidget() {
    return widget;
  }

  @Override
  public void setKeyFilter(KeyFilter filter) {
    keyFilter = filter;
  }

  @Override
  public void setDragAndDropEnabled(boolean enabled) {
    dragAndDropSupport.setDragAndDropEnabled(enabled);
  }

  @Override
  public boolean isDragAndDropEnabled() {
    return dragAndDropSupport.isDragAndDropEnabled();
  }

  @Override
  public double getDeviceScaleFactor() {
    return memoryImage.getDeviceScaleFactor();
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);

    // Nothing is drawn until the image is both visible and holds pixels.
    if (memoryImage.isVisible() && memoryImage.isInitialized()) {
      int width = memoryImage.getWidth();
      int height = memoryImage.getHeight();

      Graphics2D g2d = (Graphics2D) g;
      // The image is in device pixels, so scaling by the reciprocal fits it to component pixels;
      // with factor 2.0, an image drawn at 1600x1200 covers 800x600.
      double factor = 1 / memoryImage.getDeviceScaleFactor();
      g2d.scale(factor, factor);

      g2d.drawImage(memoryImage.getImage(), 0, 0, width, height, null);
    }
  }

  private void sendScreenChanged() {
    // Reads the native view handle of the window through reflection on its peer and asks
    // SharedMemoryLibrary for the screen id, which is sent to the widget. The method chain used
    // depends on the Java runtime version.
    Window window = SwingUtilities.getWindowAncestor(this);

    // The handle stays 0 when there is no window or the runtime matches neither branch, and 0 is
    // still passed to getScreenId.
    long handle = 0;
    if (window != null) {
      if (Environment.isJRE7() || Environment.isJRE8()) {
        ComponentPeer peer = window.getPeer();
        Object platformWindow = ReflectionUtil.invokeMethod(peer, "getPlatformWindow");
        Object contentView = ReflectionUtil.invokeMethod(platformWindow, "getContentView");
        handle = (Long) ReflectionUtil.invokeMethod(contentView, "getAWTView");
      } else if (Environment.isJRE6()) {
        ComponentPeer peer = window.getPeer();
        handle = (Long)ReflectionUtil.invokeMethod(peer, "getViewPtr");
      }
    }
    long screenId = SharedMemoryLibrary.getInstance().getScreenId(handle);
    widget.getChannel().send(new ScreenChangedMessage(MessageUIDGenerator.generate(), screenId));
  }
  /**
   * Passes button, enter, exit and wheel events to the widget.
   */
  private final class MouseHandler extends MouseAdapter {
    private WidgetView view = WidgetView.this;

    @Override
    public void mousePressed(MouseEvent e) {
      view.widget.forwardMouseEvent(e);
      // Taking focus on press makes later key events go to this view and, through FocusHandler,
      // focuses the widget.
      view.requestFocus();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      view.widget.forwardMouseEvent(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
      view.widget.forwardMouseEvent(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
      view.widget.forwardMouseEvent(e);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
      view.widget.forwardMouseWheelEvent(e);
      // Consumed after forwarding so any other handler that checks isConsumed skips this wheel
      // event.
      e.consume();
    }
  }

  private final class KeyHandler extends KeyAdapter {
    private WidgetView view = WidgetView.this;

    @Override
    public void keyPressed(KeyEvent e) {
      if (shouldForward(e)) {
        view.widget.forwardKeyPressedEvent(e);
      }

      // Let the Mac shortcut support handle the key press as well.
      if (view.macShortcutSupport != null) {
        view.macShortcutSupport.handleKeyPress(e);
      }
    }

    public void keyTyped(KeyEvent e) {
      if (shouldForward(e)) {
        view.widget.forwardKeyTypedEvent(e);
      }
    }

    public void keyReleased(KeyEvent e) {
      if (shouldForward(e)) {
        view.widget.forwardKeyReleasedEvent(e);
      }
    }

    /**
     * Rejects an Enter KEY_TYPED event while ignoreEnterKeyTypedEvent is set, then any event for
     * which the key filter returns true; all others are forwarded. Pressed and released events
     * carry a key char as well, but only the typed event is affected by the Enter rule.
     */
    private boolean shouldForward(KeyEvent e) {
      boolean isEnterTyped = e.getKeyChar() == KeyEvent.VK_ENTER;
      boolean isTypedEvent = e.getID() == KeyEvent.KEY_TYPED;

      // A KEY_TYPED event for Enter is ignored when requested.
      if (isTypedEvent && isEnterTyped && view.ignoreEnterKeyTypedEvent) {
        return false;
      }

      if (view.keyFilter != null && view.keyFilter.filter(e)) {
        return false;
      }

      return true;
    }
  }

  /**
   * Passes the component's full bounds, with its x and y in parent coordinates, to the widget on
   * every resize.
   */
  private final class ResizeHandler extends ComponentAdapter {
    private WidgetView view = WidgetView.this;

    public void componentResized(ComponentEvent e) {
      Component component = e.getComponent();
      Rectangle bounds = component.getBounds();
      view.widget.setBounds(bounds);
    }
  }

  /**
   * Attached to the window on Mac only, because moving the window can put the view on another
   * screen.
   */
  private final class MoveHandler extends ComponentAdapter {
    private WidgetView view = WidgetView.this;

    @Override
    public void componentMoved(ComponentEvent e) {
      view.sendScreenChanged();
    }
  }

  private final class FocusHandler extends FocusAdapter {
    private WidgetView view = WidgetView.this;

    public void focusGained(FocusEvent e) {
      view.widget.focus();
    }

    public void focusLost(FocusEvent e) {
      view.widget.unfocus();
    }
  }

  /**
   * Detaches input listeners when the removed channel has the same id and type as the widget's
   * own; any other removed channel is ignored.
   */
  private final class IPCHandler extends IPCAdapter {
    private WidgetView view = WidgetView.this;

    @Override
    public void onChannelRemoved(Channel channel) {
      Channel ch = view.getWidget().getChannel();
      boolean isIdEquals = channel.getChannelId() == ch.getChannelId();
      boolean isTypeEquals = channel.getType() == ch.getType();
      if (isIdEquals && isTypeEquals) {
        view.removeListeners();
      }
    }
  }

  /**
   * Relays a drag that started in the web page to the widget as drop-target messages, so the page
   * also acts as target. The first coordinate pair is relative to this view and the second is the
   * screen point: a pointer at 500,300 with the view at 400,200 gives 100,100 and 500,300.
   * dragEntered makes over, drop and leave messages follow only after an enter.
   */
  private final class DragSourceHandler extends DragSourceAdapter {
    private WidgetView view = WidgetView.this;
    private boolean dragEntered;

    public void dragEnter(DragSourceDragEvent e) {
      dragEntered = true;

      Point location = e.getLocation();
      Point loc = view.getLocationOnScreen();
      DragAndDropData data = view.dragAndDropSupport.getData();
      WebDragOperation operation = view.dragAndDropSupport.getDragOperation();
      view.widget.getChannel().send(
          new DragTargetMessage(
              MessageUIDGenerator.generate(), Flag.DragTargetDragEnter,  location.x - loc.x,
          location.y - loc.y, location.x, location.y, operation, 0,
              data.getURL(), data.getURLTitle(), data.getText(), data.getHTML(), data.getHTMLBaseURL()));
    }

    public void dragDropEnd(DragSourceDropEvent e) {
      Point location = e.getLocation();
      if (dragEntered) {
        Point loc = view.getLocationOnScreen();
        DragAndDropData data = view.dragAndDropSupport.getData();
        WebDragOperation operation = view.dragAndDropSupport.getDragOperation();
        view.widget.getChannel().send(
            new DragTargetMessage(
                MessageUIDGenerator.generate(), Flag.DragTargetDrop, location.x - loc.x,
            location.y - loc.y, location.x, location.y, operation, 0, data.getURL(),
                data.getURLTitle(), data.getText(), data.getHTML(), data.getHTMLBaseURL()));
      }
      // The drag is always ended and its data cleared; resetting draggingFromWebView lets the drop
      // target handler accept later drags from outside.
      view.widget.getChannel().send(new DragEndedMessage(MessageUIDGenerator.generate()));
      view.dragAndDropSupport.setData(null);
      view.dragAndDropSupport.setDraggingFromWebView(false);
      dragEntered = false;
    }

    public void dragOver(DragSourceDragEvent e) {
      Point location = e.getLocation();
      if (dragEntered) {
        Point loc = view.getLocationOnScreen();
        DragAndDropData data = view.dragAndDropSupport.getData();
        WebDragOperation operation = view.dragAndDropSupport.getDragOperation();
        view.widget.getChannel().send(
            new DragTargetMessage(
                MessageUIDGenerator.generate(), Flag.DragTargetDragOver, location.x - loc.x,
            location.y - loc.y, location.x, location.y, operation, 0, data.getURL(),
                data.getURLTitle(), data.getText(), data.getHTML(), data.getHTMLBaseURL()));
      }
    }

    public void dragExit(DragSourceEvent e) {
      if (dragEntered) {
        DragAndDropData data = view.dragAndDropSupport.getData();
        // A leave carries zero coordinates and no operation, with the current data.
        view.widget.getChannel().send(
            new DragTargetMessage(
                MessageUIDGenerator.generate(), Flag.DragTargetDragLeave, 0, 0, 0,
            0, WebDragOperation.WebDragOperationNone, 0,  data.getURL(), data.getURLTitle(),
                data.getText(), data.getHTML(), data.getHTMLBaseURL()));
      }
      dragEntered = false;
    }
  }

  /**
   * Handles drags from outside the web page. The point from the event is relative to this view; it
   * is turned into a screen point and back, so local 30,40 with the view at 400,200 gives 430,240
   * and 30,40 again.
   */
  private final class DropTargetHandler extends DropTargetAdapter {
    private WidgetView view = WidgetView.this;
    private boolean dragEntered;

    public void dragEnter(DropTargetDragEvent e) {
      if (!view.dragAndDropSupport.isDragAndDropEnabled()) {
        e.rejectDrag();
        return;
      }

      if (view.dragAndDropSupport.isDraggingFromWebView()) {
        // Do not accept D&D events when dragging from WebView.
        return;
      } else {
        readDropData(e.getTransferable());
        if (view.dragAndDropSupport.getData() == null) {
          // WebView has got D&D of unsupported data.
          e.rejectDrag();
          return;
        } else {
          dragEntered = true;
        }
      }

      // Reached only after data was read and dragEntered set.
      Point screen = view.getLocationOnScreen();
      Point point = e.getLocation();
      Point location = new Point(screen.x + point.x, screen.y + point.y);
      Point loc = view.getLocationOnScreen();
      DragAndDropData data = view.dragAndDropSupport.getData();
      WebDragOperation operation = view.dragAndDropSupport.getDragOperation();
      view.widget.getChannel().send(
          new DragTargetMessage(
              MessageUIDGenerator.generate(), Flag.DragTargetDragEnter, location.x - loc.x,
          location.y - loc.y, location.x, location.y, operation, 0, data.getURL(),
              data.getURLTitle(), data.getText(), data.getHTML(), data.getHTMLBaseURL()));
    }

    public void drop(DropTargetDropEvent e) {
      if (view.dragAndDropSupport.isDraggingFromWebView()) {
        return;
      }

      Point screen = view.getLocationOnScreen();
      Point point = e.getLocation();
      Point location = new Point(screen.x + point.x, screen.y + point.y);

      // On Mac OS X the drop data is read and a drag enter is sent here.
      if (Environment.isMac()) {
        e.acceptDrop(e.getDropAction());
        readDropData(e.getTransferable());
        Point loc = view.getLocationOnScreen();
        DragAndDropData data = view.dragAndDropSupport.getData();
        WebDragOperation operation = view.dragAndDropSupport.getDragOperation();
        view.widget.getChannel().send(
            new DragTargetMessage(
                MessageUIDGenerator.generate(), Flag.DragTargetDragEnter, location.x - loc.x,
            location.y - loc.y, location.x, location.y, operation, 0, data.getURL(),
                data.getURLTitle(), data.getText(), data.getHTML(), data.getHTMLBaseURL()));
      }

      if (dragEntered) {
        Point loc = view.getLocationOnScreen();
        DragAndDropData data = view.dragAndDropSupport.getData();
        WebDragOperation operation = view.dragAndDropSupport.getDragOperation();
        view.widget.getChannel().send(
            new DragTargetMessage(
                MessageUIDGenerator.generate(), Flag.DragTargetDrop, location.x - loc.x,
            location.y - loc.y, location.x, location.y, operation, 0, data.getURL(),
                data.getURLTitle(), data.getText(), data.getHTML(), data.getHTMLBaseURL()));
      }

      // Ending the drag and clearing the shared data happen on every drop from outside, and the
      // drop is then reported complete.
      view.widget.getChannel().send(new DragEndedMessage(MessageUIDGenerator.generate()));
      view.dragAndDropSupport.setData(null);
      view.dragAndDropSupport.setDraggingFromWebView(false);
      e.dropComplete(true);
      dragEntered = false;
    }

    public void dragOver(DropTargetDragEvent e) {
      if (view.dragAndDropSupport.isDraggingFromWebView()) {
        return;
      }

      Point screen = view.getLocationOnScreen();
      Point point = e.getLocation();
      Point location = new Point(screen.x + point.x, screen.y + point.y);
      if (dragEntered) {
        Point loc = view.getLocationOnScreen();
        DragAndDropData data = view.dragAndDropSupport.getData();
        WebDragOperation operation = view.dragAndDropSupport.getDragOperation();
        view.widget.getChannel().send(
            new DragTargetMessage(
                MessageUIDGenerator.generate(), Flag.DragTargetDragOver, location.x - loc.x,
            location.y - loc.y, location.x, location.y, operation, 0, data.getURL(),
                data.getURLTitle(), data.getText(), data.getHTML(), data.getHTMLBaseURL()));
      }
    }

    /**
     * The URL flavor must match its MIME type exactly, while the string flavor only needs to be
     * contained in it. An exception on one flavor is logged and the rest are still tried. If no
     * flavor matches, the data stays null, which dragEnter treats as unsupported.
     */
    private void readDropData(Transferable transferable) {
      // Data of an earlier drag is dropped first. Every flavor is read in turn, so a later
      // supported flavor overwrites data set by an earlier one.
      view.dragAndDropSupport.setData(null);
      for (DataFlavor flavor : transferable.getTransferDataFlavors()) {
        try {
          if ("application/x-java-url; class=java.net.URL".equals(flavor.getMimeType())) {
            URL url = (URL) transferable.getTransferData(flavor);
            view.dragAndDropSupport.setData(DragAndDropData.create(url));
          } else if (flavor.getMimeType().contains("text/plain; class=java.lang.String")) {
            String text = (String) transferable.getTransferData(flavor);
            view.dragAndDropSupport.setData(DragAndDropData.create(text));
          }
        } catch (Exception ex) {
          logger.log(Level.WARNING, "Failed to read drop data.", ex.getMessage());
        }
      }
    }

    public void dragExit(DropTargetEvent e) {
      if (view.dragAndDropSupport.isDraggingFromWebView()) {
        return;
      }

      // Leave is sent only after an accepted enter, and dragEntered is then reset so a new drag
      // starts clean.
      if (dragEntered) {
        DragAndDropData data = view.dragAndDropSupport.getData();
        view.widget.getChannel().send(
            new DragTargetMessage(
                MessageUIDGenerator.generate(), Flag.DragTargetDragLeave, 0, 0, 0,
            0, WebDragOperation.WebDragOperationNone, 0,  data.getURL(), data.getURLTitle(),
                data.getText(), data.getHTML(), data.getHTMLBaseURL()));
      }
      dragEntered = false;
    }
  }
}
