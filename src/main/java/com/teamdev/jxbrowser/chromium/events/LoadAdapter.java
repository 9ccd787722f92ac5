package com.teamdev.jxbrowser.chromium.events;

/**
 * A {@link LoadListener} whose methods do nothing, so subclasses override only the ones they need.
 */
public abstract class LoadAdapter implements LoadListener {
    public void onStartLoadingFrame(StartLoadingEvent event) {
    }

    public void onProvisionalLoadingFrame(ProvisionalLoadingEvent event) {
    }

    public void onFinishLoadingFrame(FinishLoadingEvent event) {
    }

    public void onFailLoadingFrame(FailLoadingEvent event) {
    }

    public void onDocumentLoadedInFrame(FrameLoadEvent event) {
    }

    public void onDocumentLoadedInMainFrame(LoadEvent event) {
    }
}
