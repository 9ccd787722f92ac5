/*
 * Mutable PrintSettings holder that PrintHandlerDelegate fills from a request and passes to the
 * PrintHandler inside a PrintJob. The setters for printer name, copies and margins reject null or
 * non-positive values. The fields read as null, 0 or false until they are set.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.PageMargins;
import com.teamdev.jxbrowser.chromium.PrintSettings;

public class PrintSettingsImpl implements PrintSettings {
  /**
   * Margin type value that PrintHandlerDelegate compares with the message and sends back whenever
   * margins are present.
   */
  public static final int PAGE_MARGINS_CUSTOM = 3;

  private String printerName;
  private int copies;
  private boolean printBackgrounds;
  private boolean landscape;
  private PageMargins pageMargins;

  public PrintSettingsImpl() {
  }

  @Override
  public String getPrinterName() {
    return printerName;
  }

  @Override
  public int getCopies() {
    return copies;
  }

  @Override
  public boolean isPrintBackgrounds() {
    return printBackgrounds;
  }

  @Override
  public boolean isLandscape() {
    return landscape;
  }

  @Override
  public void setPrinterName(String printer) {
    if (printer == null) {
      throw new IllegalArgumentException("The 'printerName' parameter cannot be null.");
    }
    this.printerName = printer;
  }

  @Override
  public void setCopies(int copiesCount) {
    // Rejects zero and negative counts; getCopies returns 0 until this is first called.
    if (copiesCount <= 0) {
      throw new IllegalArgumentException("The 'copies' parameter must be > 0");
    }
    this.copies = copiesCount;
  }

  @Override
  public void setPrintBackgrounds(boolean printBackgrounds) {
    this.printBackgrounds = printBackgrounds;
  }

  @Override
  public void setLandscape(boolean landscape) {
    this.landscape = landscape;
  }

  @Override
  public void setPageMargins(PageMargins margins) {
    if (margins == null) {
      throw new IllegalArgumentException("The 'pageMargins' parameter cannot be null.");
    }
    this.pageMargins = margins;
  }

  /**
   * Not part of the PrintSettings overrides; returns null until setPageMargins runs, which is how
   * PrintHandlerDelegate detects custom margins.
   */
  public PageMargins getPageMargins() {
    return pageMargins;
  }
}
