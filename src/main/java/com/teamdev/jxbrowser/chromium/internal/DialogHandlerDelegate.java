/*
 * Passes dialog requests that arrive as IPC messages to a user-supplied DialogHandler and returns
 * each answer through a callback as a reply message. When no handler is set, each handle method
 * answers at once with a refusing or default reply. Otherwise it posts the handler call to the
 * ChromiumEventQueue and replies from inside the posted task, so the callback runs wherever the
 * queue runs it. Exceptions thrown by the handler are logged and answered with the same refusing
 * reply. The handler field is checked when the request arrives but read again when the queued task
 * runs.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.Certificate;
import com.teamdev.jxbrowser.chromium.CertificatesDialogParams;
import com.teamdev.jxbrowser.chromium.CloseStatus;
import com.teamdev.jxbrowser.chromium.DialogHandler;
import com.teamdev.jxbrowser.chromium.DialogParams;
import com.teamdev.jxbrowser.chromium.FileChooserMode;
import com.teamdev.jxbrowser.chromium.FileChooserParams;
import com.teamdev.jxbrowser.chromium.HostPortPair;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.PromptDialogParams;
import com.teamdev.jxbrowser.chromium.ReloadPostDataParams;
import com.teamdev.jxbrowser.chromium.UnloadDialogParams;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CancelPendingReloadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseClientCertificateMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CloseJavaScriptDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.CommonMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.ContinuePendingReloadMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunFileChooserMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunJavaScriptDialogMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnSelectClientCertificateMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DialogHandlerDelegate {

    private static final Logger logger = LoggerProvider.getBrowserLogger();

    /**
     * Null means no handler, so each request is answered immediately with its refusing reply.
     */
    private DialogHandler dialogHandler;

    public DialogHandler getDialogHandler() {
        return dialogHandler;
    }

    public void setDialogHandler(DialogHandler dialogHandler) {
        this.dialogHandler = dialogHandler;
    }

    /**
     * Handles JavaScript dialogs. Every reply is a CloseJavaScriptDialogMessage carrying the
     * dialog id, a proceed flag and the user's text.
     */
    public void handle(final WebView webView,
                       ChromiumEventQueue eventQueue,
                       final OnRunJavaScriptDialogMessage message,
                       final Callback<Message> callback) {
        // With no handler, the dialog is closed as not accepted.
        if (dialogHandler == null) {
            int dialogID = message.getDialogID();
            sendDialogResponse(callback, dialogID, false);
            return;
        }

        // An unsupported type throws here, on the caller's thread, and no reply is sent.
        JavaScriptMessageType msgType = JavaScriptMessageType.from(message.getMessageType());
        switch (msgType) {
            case ALERT:
                eventQueue.invokeLater(new Runnable() {
                    public final void run() {
                        final int dialogID = message.getDialogID();
                        final String msgText = message.getMessageText();
                        final String originURL = message.getOriginURL();
                        final DialogParams params = new DialogParams(webView, originURL, msgText);
                        try {
                            dialogHandler.onAlert(params);
                            // An alert offers no choice, so the reply is true as soon as onAlert
                            // returns normally.
                            sendDialogResponse(callback, dialogID, true);
                        } catch (Exception e) {
                            sendDialogResponse(callback, dialogID, false);
                            logger.log(Level.SEVERE, "The DialogHandler.onAlert() method has thrown exception: ", e);
                        }
                    }
                });
                break;
            case CONFIRM:
                eventQueue.invokeLater(new Runnable() {
                    public final void run() {
                        final int dialogID = message.getDialogID();
                        final String msgText = message.getMessageText();
                        final String originURL = message.getOriginURL();
                        final DialogParams params = new DialogParams(webView, originURL, msgText);
                        try {
                            CloseStatus closeStatus = dialogHandler.onConfirmation(params);
                            boolean shouldProceed = false;
                            // A null CloseStatus counts as a refusal.
                            if (closeStatus != null) {
                                shouldProceed = closeStatus.isSuccess();
                            }
                            sendDialogResponse(callback, dialogID, shouldProceed);
                        } catch (Exception e) {
                            sendDialogResponse(callback, dialogID, false);
                            logger.log(Level.SEVERE, "The DialogHandler.onConfirmation() method has thrown exception: ", e);
                        }
                    }
                });
                break;
            case PROMPT:
                eventQueue.invokeLater(new Runnable() {
                    public final void run() {
                        final int dialogID = message.getDialogID();
                        final String originURL = message.getOriginURL();
                        final String msgText = message.getMessageText();
                        final String defaultPromptText = message.getDefaultPromptText();
                        final PromptDialogParams params = new PromptDialogParams(webView, originURL, msgText, defaultPromptText);
                        try {
                            CloseStatus closeStatus = dialogHandler.onPrompt(params);
                            boolean shouldProceed = false;
                            if (closeStatus != null) {
                                shouldProceed = closeStatus.isSuccess();
                            }
                            // The reply carries whatever text the handler left in params, even
                            // when shouldProceed is false.
                            String promptText = params.getPromptText();
                            sendDialogResponse(callback, dialogID, shouldProceed, promptText);
                        } catch (Exception e) {
                            // On failure the prompt is refused with empty text, because the
                            // three-argument overload is used.
                            sendDialogResponse(callback, dialogID, false);
                            logger.log(Level.SEVERE, "The DialogHandler.onPrompt() method has thrown exception: ", e);
                        }
                    }
                });
                break;
            case BEFORE_UNLOAD:
                eventQueue.invokeLater(new Runnable() {
                    public final void run() {
                        final int dialogID = message.getDialogID();
                        final String msgText = message.getMessageText();
                        final boolean isReload = message.isReload();
                        final UnloadDialogParams params = new UnloadDialogParams(webView, msgText, isReload);
                        try {
                            CloseStatus closeStatus = dialogHandler.onBeforeUnload(params);
                            boolean shouldProceed = false;
                            if (closeStatus != null) {
                                shouldProceed = closeStatus.isSuccess();
                            }
                            sendDialogResponse(callback, dialogID, shouldProceed);
                        } catch (Exception e) {
                            sendDialogResponse(callback, dialogID, false);
                            logger.log(Level.SEVERE, "The DialogHandler.onBeforeUnload() method has thrown exception: ", e);
                        }
                    }
                });
                break;
            default:
                throw new RuntimeException("Unsupported message type: " + msgType);
        }

    }

    /**
     * Handles the file chooser by sending the same message object back. Selected files are filled
     * in only when the handler reports success.
     */
    public void handle(final WebView webView,
                       ChromiumEventQueue eventQueue,
                       final OnRunFileChooserMessage message,
                       final Callback<Message> callback) {
        if (dialogHandler == null) {
            // With no handler, the message goes back unchanged.
            callback.invoke(message);
            return;
        }

        eventQueue.invokeLater(new Runnable() {
            public final void run() {
                try {
                    FileChooserMode mode = FileChooserMode.valueOf(message.getMode());
                    final FileChooserParams params = new FileChooserParams(webView, mode);
                    CloseStatus closeStatus = dialogHandler.onFileChooser(params);
                    // A null CloseStatus throws here and lands in the catch block, which still
                    // returns the message.
                    if (closeStatus.isSuccess()) {
                        StringBuilder selectedFiles = new StringBuilder();
                        // Paths are joined with '|', and each path is followed by the separator:
                        // ["a.txt", "b.txt"] becomes "a.txt|b.txt|", and an empty selection
                        // becomes "".
                        for (String filePath : params.getSelectedFiles()) {
                            selectedFiles.append(filePath).append('|');
                        }
                        message.setSelectedFiles(selectedFiles.toString());
                    }
                    callback.invoke(message);
                } catch (Exception e) {
                    callback.invoke(message);
                    logger.log(Level.SEVERE, "The DialogHandler.onFileChooser() method has thrown exception: ", e);
                }
            }
        });
    }

    /**
     * Handles client certificate selection. The reply is a CloseClientCertificateMessage carrying
     * the dialog id and the chosen index, where -1 means nothing was chosen.
     */
    public void handle(final WebView webView,
                       ChromiumEventQueue eventQueue,
                       final OnSelectClientCertificateMessage message,
                       final Callback<Message> callback) {
        if (dialogHandler == null) {
            callback.invoke(new CloseClientCertificateMessage(MessageUIDGenerator.generate(),
                    message.getDialogID(), -1));
            return;
        }

        eventQueue.invokeLater(new Runnable() {
            public final void run() {
                try {
                    boolean proxy = message.isProxy();
                    HostPortPair hostPortPair = HostPortPair.fromString(message.getHostPort());

                    String receivedCertificates = message.getCertificates();

                    List<Certificate> certificateList = new ArrayList<Certificate>();
                    // The certificates arrive as a flat comma-separated list with five tokens per
                    // certificate: internal display name, issuer display name, expired flag ("1"
                    // means expired), valid start time and valid expiry time. "a,b,1,100,200"
                    // gives one expired certificate. If the token count is not a multiple of five,
                    // nextToken throws, and the catch block replies -1.
                    StringTokenizer tokenizer = new StringTokenizer(receivedCertificates, ",");
                    while (tokenizer.hasMoreTokens()) {
                        String internalDisplayName = tokenizer.nextToken();
                        String issuerDisplayName = tokenizer.nextToken();
                        boolean expired = tokenizer.nextToken().equals("1");
                        long validStartTime = Long.valueOf(tokenizer.nextToken());
                        long validExpiryTime = Long.valueOf(tokenizer.nextToken());
                        certificateList.add(new Certificate(issuerDisplayName, internalDisplayName,
                                expired, validStartTime, validExpiryTime));
                    }

                    int selectedIndex = -1;
                    CertificatesDialogParams params = new CertificatesDialogParams(
                            webView, proxy, hostPortPair, certificateList);
                    CloseStatus closeStatus = dialogHandler.onSelectCertificate(params);
                    // The index is found with indexOf in the params' list. The list is built in
                    // the order the tokens arrive, and a selection not found in it gives -1.
                    if (closeStatus.isSuccess()) {
                        Certificate selectedCertificate = params.getSelectedCertificate();
                        selectedIndex = params.getCertificates().indexOf(selectedCertificate);
                    }
                    callback.invoke(new CloseClientCertificateMessage(
                            MessageUIDGenerator.generate(), message.getDialogID(), selectedIndex));
                } catch (Exception e) {
                    callback.invoke(new CloseClientCertificateMessage(MessageUIDGenerator.generate(),
                            message.getDialogID(), -1));
                    logger.log(Level.SEVERE, "The DialogHandler.onSelectCertificate() method has thrown exception: ", e);
                }
            }
        });
    }

    /**
     * Handles a request to resend POST data on reload. The default answer is to cancel, and the
     * reload continues only when the handler reports success.
     */
    public void handleReloadPostData(final WebView webView,
                                     final ChromiumEventQueue eventQueue,
                                     final Callback<Message> callback) {
        if (dialogHandler == null) {
            callback.invoke(new CancelPendingReloadMessage(MessageUIDGenerator.generate()));
            return;
        }

        eventQueue.invokeLater(new Runnable() {
            public final void run() {
                // The cancel reply is built before the handler runs, so a failure at any point
                // still sends cancel.
                CommonMessage response = new CancelPendingReloadMessage(MessageUIDGenerator.generate());
                try {
                    final ReloadPostDataParams params = new ReloadPostDataParams(webView);
                    CloseStatus closeStatus = dialogHandler.onReloadPostData(params);
                    if (closeStatus.isSuccess()) {
                        response = new ContinuePendingReloadMessage(MessageUIDGenerator.generate());
                    }
                    callback.invoke(response);
                } catch (Exception e) {
                    callback.invoke(response);
                    logger.log(Level.SEVERE, "The DialogHandler.onReloadPostData() method has thrown exception: ", e);
                }
            }
        });
    }

    private static void sendDialogResponse(Callback<Message> callback, int dialogID,
                                           boolean result) {
        // Dialogs other than prompts carry an empty user input.
        sendDialogResponse(callback, dialogID, result, "");
    }

    private static void sendDialogResponse(Callback<Message> callback, int dialogID,
                                           boolean result, String userInput) {
        // Each reply gets a fresh UID from MessageUIDGenerator, while dialogID ties it to the
        // request.
        callback.invoke(new CloseJavaScriptDialogMessage(MessageUIDGenerator.generate(),
                dialogID, result, userInput));
    }

}
