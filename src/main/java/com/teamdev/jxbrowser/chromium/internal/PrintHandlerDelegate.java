/*
 * Connects print requests from the messaging layer to a user PrintHandler and delivers print
 * results to PrintJob listeners. For a settings request, it builds PrintSettingsImpl from the
 * message on the event queue. The handler may then adjust or cancel the job, accepted jobs are
 * stored by request id, and a reply goes through the callback. When printing finishes, the
 * matching job is removed and each of its listeners gets a PrintJobEvent on the event queue. The
 * pending map ties the two handle methods together, so a done message reaches listeners only for
 * jobs accepted earlier.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.PageMargins;
import com.teamdev.jxbrowser.chromium.PrintHandler;
import com.teamdev.jxbrowser.chromium.PrintJob;
import com.teamdev.jxbrowser.chromium.PrintStatus;
import com.teamdev.jxbrowser.chromium.events.PrintJobEvent;
import com.teamdev.jxbrowser.chromium.events.PrintJobListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnPrintingDoneMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRequestPrintSettingsMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.RequestPrintSettingsReplyMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrintHandlerDelegate {
  private static final Logger logger = LoggerProvider.getBrowserLogger();

  private PrintHandler printHandler;
  /**
   * Jobs accepted by the settings handler, keyed by request id, waiting for their
   * OnPrintingDoneMessage.
   */
  private final Map<Integer, PrintJob> pendingPrintJobs = new HashMap<Integer, PrintJob>();

  public PrintHandler getPrintHandler() {
    return printHandler;
  }

  public void setPrintHandler(PrintHandler printHandler) {
    this.printHandler = printHandler;
  }

  public void handle(ChromiumEventQueue eventQueue, final OnPrintingDoneMessage message,
                     Browser browser) {
    int requestId = message.getRequestId();
    // remove ensures each job is notified at most once; an unknown or canceled id gives null and
    // nothing happens.
    final PrintJob printJob = pendingPrintJobs.remove(requestId);
    if (printJob != null) {
      final PrintJobEvent event = new PrintJobEvent(browser, message.isSuccess());
      List<PrintJobListener> listeners = printJob.getPrintJobListeners();
      for (final PrintJobListener listener : listeners) {
        // Each listener call is queued on the event queue instead of running inside this method.
        eventQueue.invokeLater(new Runnable() {
          public void run() {
            listener.onPrintingDone(event);
          }
        });
      }
    }
  }

  public void handle(
      ChromiumEventQueue eventQueue, final OnRequestPrintSettingsMessage message,
      final Callback<Message> callback) {
    // All the work, including the handler call and the reply, runs on the event queue.
    eventQueue.invokeLater(new Runnable() {
      public void run() {
        PrintSettingsImpl printSettings = new PrintSettingsImpl();
        printSettings.setLandscape(message.isLandscape());
        printSettings.setPrintBackgrounds(message.isPrintBackgrounds());

        String printerName = message.getDeviceName();
        // If there is no existing printer name and we have a default printer lookup the default
        // printer.
        if (printerName.isEmpty()) {
          PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
          if (printService != null) {
            // If there is no default printer the name stays empty; setPrinterName accepts an empty
            // string and rejects only null.
            printerName = printService.getName();
          }
        }

        // If there is an existing printer name or we have found the default printer set the
        // printer name.
        printSettings.setPrinterName(printerName);
        int copies = message.getCopies();
        // setCopies rejects values below 1, so a zero or negative count from the message becomes
        // 1.
        printSettings.setCopies(copies > 0 ? copies : 1);

        int header = message.getCustomMarginHeader();
        int footer = message.getCustomMarginFooter();
        int left = message.getCustomMarginLeft();
        int right = message.getCustomMarginRight();
        int top = message.getCustomMarginTop();
        int bottom = message.getCustomMarginBottom();
        int pageMarginType = message.getMarginType();
        // Margins from the message are used only when its margin type equals PAGE_MARGINS_CUSTOM;
        // otherwise pageMargins stays null.
        if (pageMarginType == PrintSettingsImpl.PAGE_MARGINS_CUSTOM) {
          // PageMargins takes top before left and right, while the reply below lists left, right,
          // top, bottom, so keep each order as written.
          PageMargins margins = new PageMargins(header, footer, top, left, right, bottom);
          printSettings.setPageMargins(margins);
        }

        PrintJob printJob = new PrintJob(printSettings);
        boolean canceled = false;
        // Without a handler the job is never canceled and goes ahead with the message's settings.
        if (printHandler != null) {
          try {
            PrintStatus status = printHandler.onPrint(printJob);
            // A null status counts as cancel, and an exception thrown by the handler does too.
            if (status == null || status == PrintStatus.CANCEL) {
              canceled = true;
            }
          } catch (Exception e) {
            logger.log(Level.SEVERE, "The PrintHandler.onPrint() method has thrown exception: ", e);
            canceled = true;
          }
        }

        // Reading the margins again after the handler picks up margins the handler set, and any
        // margins force the custom type; for example, a message margin type other than 3 plus
        // handler-set margins gives a reply of type 3 with the handler's values.
        PageMargins margins = printSettings.getPageMargins();
        if (margins != null) {
          pageMarginType = PrintSettingsImpl.PAGE_MARGINS_CUSTOM;
          header = margins.getHeader();
          footer = margins.getFooter();
          top = margins.getTop();
          left = margins.getLeft();
          right = margins.getRight();
          bottom = margins.getBottom();
        }

        if (!canceled) {
          // Only accepted jobs are stored, so the listeners of a canceled job are never notified.
          pendingPrintJobs.put(message.getRequestId(), printJob);
        }

        // The reply carries the request id, the final settings, the message's page ranges
        // unchanged and the canceled flag.
        callback.invoke(new RequestPrintSettingsReplyMessage(MessageUIDGenerator.generate(),
                                                             message.getRequestId(),
                                                             printSettings.getPrinterName(),
                                                             pageMarginType,
                                                             header, footer, left, right, top,
                                                             bottom,
                                                             printSettings.isLandscape(),
                                                             printSettings.isPrintBackgrounds(),
                                                             printSettings.getCopies(),
                                                             message.getRanges(),
                                                             canceled));
      }
    });
  }
}
