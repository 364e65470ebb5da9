/*
 * Wraps a date parsed from an eight-digit year-month-day string, or keeps the raw text when it
 * cannot be parsed. Each string method returns empty text for an empty value, the original text
 * when no calendar was built, and a formatted date otherwise.
 */
package com.garberex.dicom;

import com.garberex.log.JdtLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DDate {

  private Calendar cal;
  
  private boolean empty = false;

  protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(DDate.class);

  private String original = null;
  
  /**
   * The calendar holds the current time, but empty is set, so every string method returns an empty
   * string.
   */
  public DDate() {
      cal = (Calendar) new GregorianCalendar();
      empty = true;
  }
  
  public DDate (String dateString) throws NumberFormatException {
      
      original = dateString;
      
      if (dateString.equals("")) {
          empty = true;
          return;
      }
      
      if (dateString.length() == 8) {
  
          try {
              int big1 = (Integer.parseInt(dateString.substring(0,4)));
              int big2 = (Integer.parseInt(dateString.substring(4,6)));
              int big3 = (Integer.parseInt(dateString.substring(6,8)));
  
              // Calendar months are zero-based, hence the minus one; the default lenient calendar
              // rolls an out-of-range day into the next month.
              cal  = (Calendar) new GregorianCalendar(big1, big2 - 1, big3);
          } catch (NumberFormatException e) {
              log.warn("Error parsing date: '" + dateString + "' keeping original");
          }
      } else {
          // cal = null
          log.warn("Error parsing date: '" + dateString + "' keeping original");
      }      
  }
  
  public String toString() {
      if (empty) {
          return ""; 
      }
      if (cal == null) {
          return original;
      }
      // Day and month names follow the default locale.
      return new SimpleDateFormat ("EEE dd MMM yyyy").format(cal.getTime());
  }

  public String toString(DateFormat dateFormat) {
      if (empty) {
          return ""; 
      }
      if (cal == null) {
          return original;
      }
      return dateFormat.format(cal.getTime());
  }

  public String toDICOMString() {
      if (empty) {
          return ""; 
      }
      if (cal == null) {
          return original;
      }
      return new SimpleDateFormat ("yyyyMMdd").format(cal.getTime());
  }

  public boolean isEmpty() {
      return empty; 
  }

}
