/*
 * Holds two DDate values as a range, parsed from or written as text with a hyphen between them.
 */
package com.garberex.dicom;

import java.text.DateFormat;

public class DDateRange {

  DDate d1, d2; 
  
  /**
   * Null ends become empty dates so the string methods never dereference null.
   */
  public DDateRange(DDate d1, DDate d2) {
      if (d1 != null) {
          this.d1 = d1;
      } else {
          this.d1 = new DDate();
      }
      if (d2 != null) {
          this.d2 = d2;
      } else {
          this.d2 = new DDate();
      }
  }
  
  public DDateRange(String dateString) throws NumberFormatException {
  	// Splits at the first hyphen: text before or after it may be empty, giving an empty end, while
  	// text without a hyphen throws.
  	int isep = dateString.indexOf('-');
  	if (isep == -1)
    	throw new NumberFormatException(dateString + 
			" cannot parse this string into DDateRange");
	d1 = new DDate(dateString.substring(0, isep));
	d2 = new DDate(dateString.substring(isep+1));
  }

  public String toString() {
      return d1.toString() + " - " + d2.toString();
  }

  public String toString(DateFormat dateFormat) {
      return d1.toString(dateFormat) + " - " + d2.toString(dateFormat);
  }

  public String toDICOMString() {
      return d1.toDICOMString() + "-" + d2.toDICOMString();
  }
  
  public DDate getDate1() {
      if (d1.isEmpty()) {
          return null;
      } else {
          return d1;
      }
  }

  public DDate getDate2() {
      if (d2.isEmpty()) {
          return null;
      } else {
          return d2;
      }
  }

}
