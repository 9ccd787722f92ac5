package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.DownloadHandler;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnBeforeDownloadMessage;

/**
 * Holds the browser's {@link DownloadHandler} and answers the engine's OnBeforeDownload request.
 * The request carries no fields and the handler no methods yet, so there is no decision to ask
 * for: the answer is the request itself, sent back with its uid and type.
 */
public class DownloadHandlerDelegate {

    private DownloadHandler downloadHandler;

    public DownloadHandler getDownloadHandler() {
        return downloadHandler;
    }

    public void setDownloadHandler(DownloadHandler downloadHandler) {
        this.downloadHandler = downloadHandler;
    }

    /**
     * Runs on the channel's reader thread; the returned message is sent as the reply.
     */
    public Message handle(WebView webView, OnBeforeDownloadMessage message) {
        return message;
    }
}
