package com.teamdev.jxbrowser.chromium;

/**
 * Decides about a print job: null or {@link PrintStatus#CANCEL} cancels it.
 */
public interface PrintHandler {
    PrintStatus onPrint(PrintJob printJob);
}
