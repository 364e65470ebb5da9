/*
 * Checked exception thrown when a header lacks a requested value; the no-argument form uses an
 * empty message.
 */
package com.syrobex.lib.imaging.series;

public class SeriesHeaderMissingValueException extends Exception {
  public SeriesHeaderMissingValueException() {
    this("");
  }

  public SeriesHeaderMissingValueException(String s) {
    super(s);
  }
}
