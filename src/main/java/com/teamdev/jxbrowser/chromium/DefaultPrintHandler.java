package com.teamdev.jxbrowser.chromium;

/**
 * The default {@link PrintHandler}: every print job goes ahead with its settings.
 */
public class DefaultPrintHandler implements PrintHandler {
    /**
     * CONTINUE lets every job go ahead with its settings unchanged.
     */
    public PrintStatus onPrint(PrintJob printJob) {
        return PrintStatus.CONTINUE;
    }
}
