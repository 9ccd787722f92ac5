package com.teamdev.jxbrowser.chromium;

import java.awt.Image;

import javax.swing.JComponent;

/**
 * This interface is responsible for providing view that can be accessed
 * from the associated {@code Browser} instance.
 * <p/>
 * The access to this view fully depends on target platform,
 * i.e. if system supports hardware acceleration the associated
 * view will be obtained via method {@link #getComponent()}, and
 * if not then via {@link #getImage()}.
 * <p/>
 * <p>The following piece of code shows how to check if system
 * supports hardware acceleration:</p>
 * <p/>
 * <pre>
 * {@code
 * private boolean isHardwareAccelerationEnabled() {
 *     Image image = browserView.getImage();
 *     return image == null;
 * }
 * }
 * </pre>
 * <p/>
 *
 */
public interface BrowserView {
    /**
     * Returns a component object which
     * represents browser view instance.
     * <p>If hardware acceleration support is not available
     * then <code>null</code> will be returned</p>
     *
     * @return a component object which
     * represents browser view instance.
     */
    JComponent getComponent();

    /**
     * Obtains a snapshot of current content of browser view in the form
     * of a buffered image.
     * <p>If hardware acceleration is available then <code>null</code>
     * will be returned.</p>
     *
     * @return the rendered content of Web Browser in the form of a image.
     */
    Image getImage();

    /**
     * Updates size of browser view's buffered image to match size of target component.
     *
     * @param width    browser view's component width.
     * @param height   browser view's component height.
     */
    void updateSize(int width, int height);

    /**
     * Sets a key filter that will be notified each time a key is pressed or
     * released when this browser view is in focus.
     *
     * @param filter an implementation of KeyFilter interface.
     */
    void setKeyFilter(KeyFilter filter);

    /**
     * Sets whether Drag-and-Drop feature of a browser view is enabled or not.
     *
     * @param enabled <code>true</code> to enable Drag-and-Drop,
     *                <code>false</code> to disable Drag-and-Drop.
     */
    void setDragAndDropEnabled(boolean enabled);

    /**
     * Indicates whether Drag-and-Drop feature of a browser view is enabled or not.
     *
     * @return value indicating whether the Drag-and-Drop is enabled or not.
     */
    boolean isDragAndDropEnabled();

    /**
     * Returns the scale factor of the device that shows this view
     * (e.g. 1.0 for non-retina displays and 2.0 for retina displays).
     *
     * @return The device scale factor.
     */
    double getDeviceScaleFactor();

    /** Releases what the view holds once its browser is disposed. */
    void dispose();
}
