/*
 * Wraps an AWT Image whose pixels come from shared memory through a MemoryImageProducer, and tells
 * registered listeners which area changed. resetMemory must supply a surface before size, scale or
 * pixel updates mean anything; until then the producer reports 0x0 and a scale of 1.0.
 * updatePixels pushes the device-pixel region to the image, then notifies listeners with the same
 * region in logical pixels.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemoryImage {

    private final Image                        image;
    private final MemoryImageProducer          producer;
    /**
     * A CopyOnWriteArrayList lets listeners be added or removed while a notification is iterating.
     */
    private final List<MemoryImageListener>    listeners;

    private boolean visible;

    public MemoryImage() {
        producer = new MemoryImageProducer();
        image = Toolkit.getDefaultToolkit().createImage(producer);
        listeners = new CopyOnWriteArrayList<MemoryImageListener>();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void addMemoryImageListener(MemoryImageListener listener) {
        // Adding the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMemoryImageListener(MemoryImageListener listener) {
        listeners.remove(listener);
    }

    public List<MemoryImageListener> getMemoryImageListeners() {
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

    public void updatePixels(Rectangle rectangle) {
        producer.updatePixels(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        double scale = getDeviceScaleFactor();
        // The logical rectangle covers every device pixel of the region, so a fractional factor
        // rounds its start down and its end up.
        Rectangle rect = new Rectangle();
        // At scale 1.5, a device region with x=3 and width=4 gives x=(int)2.0=2 and
        // width=ceil(7/1.5)-2=5-2=3.
        rect.x = (int) (rectangle.x / scale);
        rect.y = (int) (rectangle.y / scale);
        rect.width = (int) Math.ceil((rectangle.x + rectangle.width) / scale) - rect.x;
        rect.height = (int) Math.ceil((rectangle.y + rectangle.height) / scale) - rect.y;
        // Listeners are called on a snapshot copy, in registration order.
        for (MemoryImageListener listener : getMemoryImageListeners()) {
            listener.onUpdated(rect);
        }
    }

    public Image getImage() {
        return image;
    }
}
