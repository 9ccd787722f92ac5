package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.WebView;

/**
 * Holds the parameters associated with showing a javascript prompt dialog.
 */
public final class PromptDialogParams extends DialogParams {
    /**
     * Represents the initial value typed in a javascript prompt dialog.
     */
    private String promptText;

    /**
     * The prompt text is first the dialog's default value and can then be replaced by
     * setPromptText.
     */
    public PromptDialogParams(WebView webView, String url, String message, String promptText) {
        super(webView, url, message);
        this.promptText = promptText;
    }

    /**
     * This method gets the initial value typed in a javascript prompt dialog.
     *
     * @return initial prompt text.
     */
    public final String getPromptText() {
        return promptText;
    }

    /**
     * This method sets user input from prompt dialog window.
     *
     * @param promptText user input from prompt dialog window
     */
    public final void setPromptText(String promptText) {
        // Whatever is set here is read back as the user's input.
        this.promptText = promptText;
    }

    @Override
    public final String toString() {
        return "PromptDialogParams{" +
                "promptText='" + promptText + '\'' +
                "} " + super.toString();
    }
}
