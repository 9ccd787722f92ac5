/*
 * Holds the drag-and-drop state for a browser component and connects AWT drag and drop to it.
 * registerDragGestureHandler attaches a drop target and a copy-only gesture recognizer to a
 * component. When AWT recognizes a gesture, DragGestureHandler starts a drag only if drag and drop
 * is enabled, the drag has been marked started and data has been set. The flags and data are plain
 * fields set through the setters, so they must be in place before the gesture arrives.
 * getDragOperation derives the reported operation from the same data.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.DragTargetMessage;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.net.MalformedURLException;
import java.net.URL;

public class DragAndDropSupport {

    private final DragSourceListener dragSourceListener;
    private final DropTargetListener dropTargetListener;
    private final DragGestureListener dragGestureListener;

    /**
     * Read once per instance from the system property and defaulting to true. Any value other than
     * "true" (case-insensitive) disables drag and drop.
     */
    private boolean dragAndDropEnabled = Boolean.valueOf(System.getProperty("jxbrowser.chromium.dnd.enabled", "true"));
    private boolean dragStarted;
    private boolean draggingFromWebView;
    private boolean gestureRecognized;

    private DragSource dragSource;
    private DropTarget dropTarget;
    private DragGestureRecognizer dragGestureRecognizer;
    private DragAndDropData data;

    public DragAndDropSupport(DragSourceListener dragSourceListener, DropTargetListener dropTargetListener) {
        this.dragSourceListener = dragSourceListener;
        this.dropTargetListener = dropTargetListener;
        this.dragGestureListener = new DragGestureHandler();
    }

    public void registerDragGestureHandler(Component component) {
        // In a headless environment nothing is registered, so the fields stay null and
        // unregisterDragGestureHandler skips them.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }

        dragSource = new DragSource();
        dropTarget = new DropTarget(component, dropTargetListener);
        // The recognizer reports only gestures for the copy action.
        dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(component, DnDConstants.ACTION_COPY, dragGestureListener);
    }

    public void unregisterDragGestureHandler() {
        if (dragGestureRecognizer != null) {
            dragGestureRecognizer.removeDragGestureListener(dragGestureListener);
            // Only the recognizer reference is cleared; the dropTarget and dragSource fields keep
            // their objects.
            dragGestureRecognizer = null;
        }
        if (dropTarget != null) {
            dropTarget.removeDropTargetListener(dropTargetListener);
        }
        if (dragSource != null) {
            dragSource.removeDragSourceListener(dragSourceListener);
        }
    }

    public void setDraggingFromWebView(boolean draggingFromWebView) {
        this.draggingFromWebView = draggingFromWebView;
    }

    public boolean isDraggingFromWebView() {
        return draggingFromWebView;
    }

    public void setData(DragAndDropData data) {
        this.data = data;
    }

    public DragAndDropData getData() {
        return data;
    }

    public void setDragStarted(boolean dragStarted) {
        this.dragStarted = dragStarted;
    }

    public boolean isDragStarted() {
        return dragStarted;
    }

    public void setDragAndDropEnabled(boolean dragAndDropEnabled) {
        this.dragAndDropEnabled = dragAndDropEnabled;
    }

    public boolean isDragAndDropEnabled() {
        return dragAndDropEnabled;
    }

    public boolean isDragGestureRecognized() {
        return gestureRecognized;
    }

    public void setDragGestureRecognized(boolean gestureRecognized) {
        this.gestureRecognized = gestureRecognized;
    }

    /**
     * Drags from outside the view, and URL drags, report copy. Plain text alone or HTML alone
     * reports move, while text with HTML reports copy, and empty data reports copy.
     */
    public DragTargetMessage.WebDragOperation getDragOperation() {
        if (data == null || !isDraggingFromWebView()) {
            return DragTargetMessage.WebDragOperation.WebDragOperationCopy;
        }

        // The URL is checked first, so a URL drag that also has text still reports copy. Text
        // "abc" with no HTML reports move.
        if (!data.getURL().isEmpty()) {
            return DragTargetMessage.WebDragOperation.WebDragOperationCopy;
        }

        if (!data.getText().isEmpty() && !data.getHTML().isEmpty()) {
            return DragTargetMessage.WebDragOperation.WebDragOperationCopy;
        }

        if (!data.getText().isEmpty() && data.getHTML().isEmpty()) {
            return DragTargetMessage.WebDragOperation.WebDragOperationMove;
        }

        if (data.getText().isEmpty() && !data.getHTML().isEmpty()) {
            return DragTargetMessage.WebDragOperation.WebDragOperationMove;
        }

        return DragTargetMessage.WebDragOperation.WebDragOperationCopy;
    }

    private final class DragGestureHandler implements DragGestureListener {

        public final void dragGestureRecognized(DragGestureEvent e) {
            // If any of the three conditions fails, the gesture is ignored and the recognized flag
            // keeps its value.
            if (dragAndDropEnabled && dragStarted && data != null) {
                Transferable transferable = createTransferable();

                DragSource dragSource = e.getDragSource();
                // The drag shows the default copy-drop cursor, and the listener from the
                // constructor receives the drag-source events.
                dragSource.startDrag(e, DragSource.DefaultCopyDrop, transferable, dragSourceListener);

                // The flag is set only after startDrag returns, so a startDrag failure leaves it
                // unchanged.
                setDragGestureRecognized(true);
            }
        }

        private Transferable createTransferable() {
            BrowserTransferable transferable;
            String url = data.getURL();
            // A non-empty URL takes precedence over the text, and the HTML is never placed in the
            // transferable.
            if (!url.isEmpty()) {
                try {
                    transferable = new BrowserTransferable(new URL(url));
                } catch (MalformedURLException e) {
                    // A malformed URL is rethrown as an unchecked exception out of
                    // dragGestureRecognized.
                    throw new RuntimeException("Drag data cannot be represented as URL.", e);
                }
            } else {
                transferable = new BrowserTransferable(data.getText());
            }
            return transferable;
        }
    }
}
