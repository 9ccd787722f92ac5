package com.teamdev.jxbrowser.chromium.events;

/**
 * Receives the creation and loss of a browser's render process view.
 */
public interface RenderListener {
    void onRenderCreated(RenderEvent event);

    void onRenderGone(RenderEvent event);
}
