/*
 * Answers each page dialog with a modal Swing dialog whose parent is the browser's view component.
 * Each handler wraps its dialog in an anonymous Dialog, and Dialog.answer() runs it on the Swing
 * event thread and blocks the calling thread until the user closes it. A null answer becomes
 * CANCEL. Otherwise the handler writes the result into the params object (prompt text, chosen
 * paths or certificate) and returns OK.
 */
package com.teamdev.jxbrowser.chromium;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The default {@link DialogHandler}: shows plain Swing dialogs over the browser's view and waits
 * for the user's answer.
 */
public class DefaultDialogHandler implements DialogHandler {
    public void onAlert(final DialogParams params) {
        new Dialog() {
            Object show() {
                // The alert gives no answer, so answer() is called only to show the dialog and
                // wait until the user dismisses it.
                JOptionPane.showMessageDialog(parentOf(params.getBrowser()), params.getMessage());
                return null;
            }
        }.answer();
    }

    public CloseStatus onConfirmation(DialogParams params) {
        return confirm(params.getBrowser(), params.getMessage(), "Confirm");
    }

    public CloseStatus onPrompt(final PromptDialogParams params) {
        Object text = new Dialog() {
            Object show() {
                return JOptionPane.showInputDialog(parentOf(params.getBrowser()), params.getMessage(),
                        params.getPromptText());
            }
        }.answer();
        // showInputDialog returns null when the user cancels or closes the dialog, so the prompt
        // text on params is left unchanged.
        if (text == null) {
            return CloseStatus.CANCEL;
        }
        // The typed text replaces the prompt text on params, where the caller can read it.
        params.setPromptText((String) text);
        return CloseStatus.OK;
    }

    public CloseStatus onBeforeUnload(UnloadDialogParams params) {
        return confirm(params.getBrowser(), params.getMessage(),
                params.isReload() ? "Reload this page?" : "Leave this page?");
    }

    public CloseStatus onFileChooser(final FileChooserParams params) {
        Object chosen = new Dialog() {
            Object show() {
                JFileChooser chooser = new JFileChooser();
                FileChooserMode mode = params.getMode();
                // Only OPEN_MULTIPLE allows several files, and only OPEN_FOLDER restricts the
                // chooser to directories. SAVE gets the save dialog and every other mode gets the
                // open dialog.
                chooser.setMultiSelectionEnabled(mode == FileChooserMode.OPEN_MULTIPLE);
                if (mode == FileChooserMode.OPEN_FOLDER) {
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                }
                Component parent = parentOf(params.getBrowser());
                int result = mode == FileChooserMode.SAVE
                        ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
                // Cancel, close and error all give null here, which onFileChooser turns into
                // CANCEL.
                if (result != JFileChooser.APPROVE_OPTION) {
                    return null;
                }
                // Both branches return a File[], so the cast below works for every mode; a single
                // choice becomes a one-element array.
                return chooser.isMultiSelectionEnabled()
                        ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
            }
        }.answer();
        if (chosen == null) {
            return CloseStatus.CANCEL;
        }
        // Each file is appended as an absolute path to the params' live list.
        for (File file : (File[]) chosen) {
            params.getSelectedFiles().add(file.getAbsolutePath());
        }
        return CloseStatus.OK;
    }

    public CloseStatus onSelectCertificate(final CertificatesDialogParams params) {
        Object certificate = new Dialog() {
            Object show() {
                // Passing the certificates as the options array shows them as a choice list with
                // nothing preselected. The result is the chosen entry, or null on cancel.
                return JOptionPane.showInputDialog(parentOf(params.getBrowser()), "Select a certificate",
                        "Client certificate", JOptionPane.QUESTION_MESSAGE, null,
                        params.getCertificates().toArray(), null);
            }
        }.answer();
        if (certificate == null) {
            return CloseStatus.CANCEL;
        }
        // The answer is one of the array entries, so it is one of the given certificates.
        params.setSelectedCertificate((Certificate) certificate);
        return CloseStatus.OK;
    }

    public CloseStatus onReloadPostData(ReloadPostDataParams params) {
        return confirm(params.getBrowser(), "Reloading this page sends the form data again.",
                "Resend form data?");
    }

    private static CloseStatus confirm(final Browser browser, final String message, final String title) {
        Object answer = new Dialog() {
            Object show() {
                return JOptionPane.showConfirmDialog(parentOf(browser), message, title,
                        JOptionPane.OK_CANCEL_OPTION);
            }
        }.answer();
        // showConfirmDialog returns an Integer, and only OK_OPTION maps to OK. CANCEL_OPTION and
        // CLOSED_OPTION (window closed) both give CANCEL.
        return answer.equals(JOptionPane.OK_OPTION) ? CloseStatus.OK : CloseStatus.CANCEL;
    }

    private static Component parentOf(Browser browser) {
        BrowserView view = browser.getView();
        // A browser without a view gives a null parent, and JOptionPane then uses its default
        // frame.
        return view == null ? null : view.getComponent();
    }

    /**
     * A dialog shown on the Swing event thread; {@link #answer()} waits for it and returns what
     * {@link #show()} gave.
     */
    private abstract static class Dialog implements Runnable {
        /**
         * Written by run() and read by answer() only after run() has finished.
         */
        private Object answer;

        abstract Object show();

        public final void run() {
            answer = show();
        }

        final Object answer() {
            // On the event thread the dialog runs directly, because invokeAndWait throws an Error
            // when called from that thread.
            if (SwingUtilities.isEventDispatchThread()) {
                run();
            } else {
                try {
                    SwingUtilities.invokeAndWait(this);
                } catch (Exception e) {
                    // Interruption while waiting, or an exception thrown inside show(), reaches
                    // the caller as an IllegalStateException.
                    throw new IllegalStateException(e);
                }
            }
            return answer;
        }
    }
}
