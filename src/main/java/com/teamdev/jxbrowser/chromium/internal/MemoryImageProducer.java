/*
 * Feeds pixels from a SharedMemory surface to a single AWT ImageConsumer, acting as the producer
 * behind MemoryImage's Image. startProduction records the consumer and, once resetMemory has
 * supplied a surface, sends the dimensions, the color model and the full frame. Later updatePixels
 * calls send only a dirty rectangle, each as a complete single frame. The memory, consumer and
 * size are shared across threads, and every method that touches them is synchronized on this
 * object.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.logging.Logger;

public class MemoryImageProducer implements ImageProducer {

    private static final Logger logger = LoggerProvider.getBrowserLogger();

    private       SharedMemory         memory;
    private       ImageConsumer        consumer;
    private final Dimension            size;
    /**
     * The default RGB model reads each int as ARGB with 8 bits per channel.
     */
    private final ColorModel           colorModel;

    public MemoryImageProducer() {
        size = new Dimension();
        colorModel = ColorModel.getRGBdefault();
    }

    /**
     * The size is taken from the surface once, here; the getters return these cached values.
     */
    public synchronized void resetMemory(SharedMemory memory) {
        this.memory = memory;
        size.width = memory.getWidth();
        size.height = memory.getHeight();
    }

    public synchronized int getWidth() {
        return size.width;
    }

    public synchronized int getHeight() {
        return size.height;
    }

    public synchronized boolean isInitialized() {
        return memory != null;
    }

    public synchronized double getDeviceScaleFactor() {
        if (isInitialized()) {
            return memory.getDeviceScaleFactor();
        }
        return 1.0;
    }

    /**
     * Consumer registration is ignored: only the consumer last passed to startProduction receives
     * pixels, and isConsumer always reports false.
     */
    @Override
    public void addConsumer(ImageConsumer consumer) {
    }

    @Override
    public boolean isConsumer(ImageConsumer consumer) {
        return false;
    }

    @Override
    public void removeConsumer(ImageConsumer consumer) {
    }

    @Override
    public synchronized void startProduction(ImageConsumer consumer) {
        this.consumer = consumer;
        // Before the first frame the size is 0x0, which the consumer would take as an error.
        if (!isInitialized()) {
            return;
        }
        this.consumer.setDimensions(getWidth(), getHeight());
        this.consumer.setColorModel(colorModel);
        // Sends the whole surface as the first frame.
        updatePixels(0, 0, size.width, size.height);
    }

    @Override
    public void requestTopDownLeftRightResend(ImageConsumer consumer) {
    }

    public synchronized void updatePixels(int x, int y, int w, int h) {
        if (consumer == null || !isInitialized()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        Rectangle surfaceRect = new Rectangle(width, height);
        Rectangle dirtyRect = new Rectangle(x, y, w, h);
        // A dirty rectangle that reaches outside the current surface is dropped rather than
        // clipped; on a 100x100 surface, (90, 0, 20, 10) sends nothing.
        if (!surfaceRect.contains(dirtyRect)) {
            return;
        }
        int[] pixels;
        // The pixels are passed with a scan size equal to the rectangle width, so the array is
        // laid out row by row for that region only.
        if ((pixels = memory.readPixels(dirtyRect, 4)) != null) {
            // The dimensions and color model are resent before every update, then SINGLEFRAMEDONE
            // tells the consumer the frame is complete.
            consumer.setDimensions(width, height);
            consumer.setColorModel(colorModel);
            consumer.setPixels(dirtyRect.x,
                               dirtyRect.y,
                               dirtyRect.width,
                               dirtyRect.height,
                               colorModel,
                               pixels,
                               0,
                               dirtyRect.width);
            consumer.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
        }
        else {
            // A failed read is only logged; the consumer keeps its previous pixels.
            logger.info("Failed to read pixels from shared memory.");
        }
    }

}
