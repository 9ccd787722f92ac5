package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.events.ConsoleEvent;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.events.DownloadEvent;
import com.teamdev.jxbrowser.chromium.events.DownloadListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FrameLoadEvent;
import com.teamdev.jxbrowser.chromium.events.LoadEvent;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.ProvisionalLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.RenderEvent;
import com.teamdev.jxbrowser.chromium.events.RenderListener;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.StatusEvent;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.events.TitleEvent;
import com.teamdev.jxbrowser.chromium.events.TitleListener;
import com.teamdev.jxbrowser.chromium.events.ZoomEvent;
import com.teamdev.jxbrowser.chromium.events.ZoomListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The thread-safe events queue.
 */
public class ChromiumEventQueue {
    /**
     * The logger used to log messages.
     */
    private static final Logger logger = LoggerProvider.getBrowserLogger();
    /**
     * The thread used for events execution.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Browser Events Thread");
        }
    });

    /**
     * Adds task to the events queue.
     *
     * @param task the task to add
     */
    public void invokeLater(final Runnable task) {
        // Once dispose has shut the executor down, submit rejects new tasks with an exception
        // thrown to the caller.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // An exception from one task is logged and swallowed so it cannot stop later
                // queued tasks.
                try {
                    task.run();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Failed to execute task", ex);
                }
            }
        });
    }

    /**
     * Disposes events queue. No new tasks are accepted after this call.
     */
    public void dispose() {
        logger.info("Shutting down event queue...");
        // shutdown lets already queued tasks finish but does not wait for them, so the DONE log
        // can precede their completion.
        executor.shutdown();
        logger.info("Shutting down event queue... [DONE]");
    }

    /**
     * Proxies on disposed events of all given listeners to events queue.
     *
     * @param listeners the listeners which will receive event
     * @param event the actual event
     */
    public void onDisposed(List<DisposeListener> listeners, final DisposeEvent event) {
        // Each listener gets its own task, so one failing listener does not keep the rest from
        // receiving the event; the same pattern holds for every method below.
        for (final DisposeListener listener : listeners) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onDisposed(event);
                }
            });
        }
    }

    /**
     * Proxies on zoom changed events of all given listeners to events queue.
     *
     * @param listeners the listeners which will receive event
     * @param event the actual event
     */
    public void onZoomChanged(List<ZoomListener> listeners, final ZoomEvent event) {
        for (final ZoomListener listener : listeners) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onZoomChanged(event);
                }
            });
        }
    }

    /**
     * Proxies on start loading frame events of all given listeners to events queue.
     *
     * @param listeners the listeners which will receive event
     * @param event the actual event
     */
    public void onStartLoadingFrame(List<LoadListener> listeners, final StartLoadingEvent event) {
        // Listeners are read at call time; ones added after this call miss this event even though
        // delivery is later.
        for (final LoadListener listener : listeners) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onStartLoadingFrame(event);
                }
            });
        }
    }

    /**
     * Proxies on finish loading frame events of all given listeners to events queue.
     *
     * @param listeners the listeners which will receive event
     * @param event the actual event
     */
    public void onFinishLoadingFrame(List<LoadListener> listeners,
                                     final FinishLoadingEvent event) {
        for (final LoadListener listener : listeners) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onFinishLoadingFrame(event);
                }
            });
        }
    }

    /**
     * Proxies on provisional load events of all given listeners to events queue.
     *
     * @param listeners the listeners which will receive event
     * @param event the actual event
     */
    public void onProvisionalLoadForFrame(List<LoadListener> listeners,
                                          final ProvisionalLoadingEvent event) {
        for (final LoadListener listener : listeners) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onProvisionalLoadingFrame(event);
                }
            });
        }
    }

    /**
     * Proxies on fail loading frame events of all given listeners to events queue.
     *
     * @param listeners the listeners which will receive event
     * @param event the actual event
     */
    public void onFailLoadingFrame(List<LoadListener> listeners, final FailLoadingEvent event) {
        for (final LoadListener listener : listeners) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onFailLoadingFrame(event);
                }
            });
        }
    }

    /**
     * Proxies document loaded in frame events of all given listeners to events queue.
     *
     * @param listeners the listeners which will receive event
     * @param event the actual event
     */
    public void onDocumentLoadedInFrame(List<LoadListener> listeners,
                                        final FrameLoadEvent event) {
        for (final LoadListener listener : listeners) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onDocumentLoadedInFrame(event);
                }
            });
        }
    }

    /**
     * Proxies on document loaded in main frame events of all given listeners to events queue.
     *
     * @param listeners the listeners which will receive event
     * @param event the actual event
     */
    public void onDocumentLoadedInMainFrame(List<LoadListener> listeners, final LoadEvent event) {
        for (final LoadListener listener : listeners) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onDocumentLoadedInMainFrame(event);
                }
            });
        }
    }

    /**
     * Proxies on title change events of all given listeners to events queue.
     *
     * @param listeners the listeners which will receive event
     * @param event the actual event
     */
    public void onTitleChange(List<TitleListener> listeners, final TitleEvent event) {
        for (final TitleListener listener : listeners) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onTitleChange(event);
                }
            });
        }
    }

    /**
     * Proxies on render created events of all given listeners to events queue.
     *
     * @param listeners the listeners which will receive event
     * @param event the actual event
     */
    public void onRenderCreated(List<RenderListener> listeners, final RenderEvent event) {
        for (final RenderListener listener : listeners) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onRenderCreated(event);
                }
            });
        }
    }

    /**
     * Proxies on render gone events of all given listeners to events queue.
     *
     * @param listeners the listeners which will receive event
     * @param event the actual event
     */
    public void onRenderGone(List<RenderListener> listeners, final RenderEvent event) {
        for (final RenderListener listener : listeners) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onRenderGone(event);
                }
            });
        }
    }

    /**
     * Proxies on console message events of all given listeners to events queue.
     *
     * @param listeners the listeners which will receive event
     * @param event the actual event
     */
    public void onConsoleMessage(List<ConsoleListener> listeners, final ConsoleEvent event) {
        for (final ConsoleListener listener : listeners) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onMessage(event);
                }
            });
        }
    }

    /**
     * Proxies on status change message events of all given listeners to events queue.
     *
     * @param listeners the listeners which will receive event
     * @param event the actual event
     */
    public void onStatusChangeMessage(List<StatusListener> listeners, final StatusEvent event) {
        for (final StatusListener listener : listeners) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onStatusChange(event);
                }
            });
        }
    }

    /**
     * Proxies on download file events of all given listeners to events queue.
     *
     * @param listeners the listeners which will receive event
     * @param event the actual event
     */
    public void onDownloadUpdatedMessage(List<DownloadListener> listeners,
                                         final DownloadEvent event) {
        for (final DownloadListener listener : listeners) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadUpdated(event);
                }
            });
        }
    }
}
