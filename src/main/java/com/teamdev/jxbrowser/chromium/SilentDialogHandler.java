/*
 * Answers each dialog request without showing any window. Alerts are ignored. Confirmation and
 * prompt requests return OK, and file chooser, before-unload, certificate and POST-reload requests
 * return CANCEL. Subclasses can override any single answer.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * A <code>DialogHandler</code> that never shows any dialog windows and answers each request with a fixed
 * <code>CloseStatus</code>.
 */
public abstract class SilentDialogHandler implements DialogHandler {
    @Override
    public void onAlert(DialogParams parameters) {
    }

    @Override
    public CloseStatus onConfirmation(DialogParams parameters) {
        return CloseStatus.OK;
    }

    @Override
    public CloseStatus onPrompt(PromptDialogParams parameters) {
        return CloseStatus.OK;
    }

    @Override
    public CloseStatus onFileChooser(FileChooserParams params) {
        return CloseStatus.CANCEL;
    }

    @Override
    public CloseStatus onBeforeUnload(UnloadDialogParams parameters) {
        return CloseStatus.CANCEL;
    }

    @Override
    public CloseStatus onSelectCertificate(CertificatesDialogParams parameters) {
        return CloseStatus.CANCEL;
    }

    @Override
    public CloseStatus onReloadPostData(ReloadPostDataParams parameters) {
        return CloseStatus.CANCEL;
    }
}
