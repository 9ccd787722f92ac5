/*
 * Declares six callbacks, one per kind of load event. LoadAdapter implements all of them as
 * no-ops, so a listener may override only the ones it needs.
 */
package com.teamdev.jxbrowser.chromium.events;

/**
 * Receives the page-load events of a {@link com.teamdev.jxbrowser.chromium.Browser}.
 */
public interface LoadListener {
    void onStartLoadingFrame(StartLoadingEvent event);

    void onProvisionalLoadingFrame(ProvisionalLoadingEvent event);

    void onFinishLoadingFrame(FinishLoadingEvent event);

    void onFailLoadingFrame(FailLoadingEvent event);

    void onDocumentLoadedInFrame(FrameLoadEvent event);

    void onDocumentLoadedInMainFrame(LoadEvent event);
}
