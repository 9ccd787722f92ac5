package com.teamdev.jxbrowser.chromium.internal;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

/**
 * AWT Image backed by shared memory through MemoryImageProducer; listeners are told which region
 * changed.
 */
public class MemoryImage {

    private final Image                        image;
    private final MemoryImageProducer          producer;
    private final List<MemoryImageListener>    listeners;

    private boolean visible;

    public MemoryImage() {
        producer = new MemoryImageProducer();
        image = Toolkit.getDefaultToolkit().createImage(producer);
        listeners = new ArrayList<MemoryImageListener>();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Ignores duplicate listeners.
     */
    public void addMemoryImageListener(MemoryImageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMemoryImageListener(MemoryImageListener listener) {
        listeners.remove(listener);
    }

    public List<MemoryImageListener> getMemoryImageListeners() {
        // A copy, so listeners can add or remove themselves during notification.
        return new ArrayList<MemoryImageListener>(listeners);
    }

    public void resetMemory(SharedMemory memory) {
        producer.resetMemory(memory);
    }

    public boolean isInitialized() {
        return producer.isInitialized();
    }

    public int getWidth() {
        return producer.getWidth();
    }

    public int getHeight() {
        return producer.getHeight();
    }

    public double getDeviceScaleFactor() {
        return producer.getDeviceScaleFactor();
    }

    /**
     * Pixels are updated in device pixels; listeners receive the rectangle scaled down to logical
     * pixels.
     */
    public void updatePixels(Rectangle rectangle) {
        producer.updatePixels(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        Rectangle rect = new Rectangle(rectangle);
        // The scale factor is truncated to int, so 1.5 divides by 1 and a factor below 1 divides
        // by zero.
        rect.x /= (int) getDeviceScaleFactor();
        rect.y /= (int) getDeviceScaleFactor();
        rect.width /= (int) getDeviceScaleFactor();
        rect.height /= (int) getDeviceScaleFactor();
        for (MemoryImageListener listener : getMemoryImageListeners()) {
            listener.onUpdated(rect);
        }
    }

    public Image getImage() {
        return image;
    }
}
