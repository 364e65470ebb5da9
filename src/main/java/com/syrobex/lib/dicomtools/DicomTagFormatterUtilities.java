package com.syrobex.lib.dicomtools;

import com.garberex.dicom.Person;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper methods to format DICOM values for display.
 */
public class DicomTagFormatterUtilities {

  /**
   * SimpleDateFormat is not thread-safe; both formatters are used only inside the synchronized
   * formatDate.
   */
  private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

  private static final DateFormat DATE_ONLY_FORMATTER = new SimpleDateFormat("yyyy/MM/dd");

  /**
   * This method will format the patientName provided for easy user viewing.
   */
  public static String formatPatientName(final String patientName) {
    final Person person = new Person(patientName);
    // Components are joined with single spaces and only the ends are trimmed, so an empty middle
    // part leaves a double space.
    return (person.familyName + ", " + person.givenName + " " + person.middleName + " "
        + person.prefix + " " + person.suffix).trim();
  }

  public static synchronized String formatDate(final Date date, final boolean dateOnly) {
    if (dateOnly) {
      return DATE_ONLY_FORMATTER.format(date);
    } else {
      return DATE_FORMATTER.format(date);
    }
  }
}
