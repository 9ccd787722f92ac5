/*
 * Gives read and write access to the printer name, copy count, background printing and
 * orientation. Page margins can only be set, not read back.
 */
package com.teamdev.jxbrowser.chromium;

public interface PrintSettings {
    String getPrinterName();

    void setPrinterName(String printerName);

    int getCopies();

    void setCopies(int copies);

    boolean isPrintBackgrounds();

    void setPrintBackgrounds(boolean printBackgrounds);

    boolean isLandscape();

    void setLandscape(boolean landscape);

    void setPageMargins(PageMargins pageMargins);
}
