package com.teamdev.jxbrowser.chromium;

/**
 * Handles the dialogs a page asks for: JavaScript alert, confirm, prompt and before-unload, the file
 * chooser, client certificate selection and form resubmission. A null CloseStatus counts as
 * cancel.
 */
public interface DialogHandler {
    /**
     * An alert has no outcome, so it returns nothing.
     */
    void onAlert(DialogParams params);

    CloseStatus onConfirmation(DialogParams params);

    CloseStatus onPrompt(PromptDialogParams params);

    /**
     * UnloadDialogParams.isReload() tells whether the page is being reloaded or left.
     */
    CloseStatus onBeforeUnload(UnloadDialogParams params);

    CloseStatus onFileChooser(FileChooserParams params);

    CloseStatus onSelectCertificate(CertificatesDialogParams params);

    CloseStatus onReloadPostData(ReloadPostDataParams params);
}
