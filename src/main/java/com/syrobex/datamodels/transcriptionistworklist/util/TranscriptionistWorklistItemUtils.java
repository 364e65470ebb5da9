/*
 * Derives dates and a DICOM age for a transcriptionist worklist item from its first order
 * metadata. The study date comes from the scheduled procedure steps of every requested procedure,
 * trying observation, requested and completion date-times in turn. The birth date comes from a
 * string property, parsed when present, and otherwise from a Date property.
 * computeAgeInDicomFormat joins the two and hands them to DateUtilities.calculateAge. The class
 * also holds a day-of-year sum on a fixed non-leap calendar and a checked cast to the PACS item id
 * type.
 */
package com.syrobex.datamodels.transcriptionistworklist.util;

import DataStructures.CollectionUtilities;

import DateUtilities.DateUtilities;
import DateUtilities.DicomAgeString;

import com.syrobex.datamodels.transcriptionistworklist.PacsTranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep.TranscriptionistProcedureStepProperty;
import com.syrobex.lib.logging.DebugUtilities;

import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TranscriptionistWorklistItemUtils {
  /**
   * Month lengths of a non-leap year, with index 0 being January; February is always 28 here.
   */
  private static final int[] DAYS_IN_MONTH = new int[] {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

  /**
   * The order is the priority: extractOldestDate(item) uses observation dates if any step has one,
   * and only falls back to requested, then completion dates.
   */
  private static final List STUDY_DATE_PROPERTIES =
      CollectionUtilities.finalList(new TranscriptionistProcedureStepProperty[] {
      TranscriptionistWorklistProcedureStep.ObservationDateTime,
      TranscriptionistWorklistProcedureStep.RequestedDateTime,
      TranscriptionistWorklistProcedureStep.CompletionDateTime});

  /**
   * Scans every step of every requested procedure and returns the earliest non-null value of the
   * given property, or null if no step has one.
   */
  public static Date extractOldestDate(TranscriptionistWorklistItem inWorklistItem,
      TranscriptionistProcedureStepProperty inProcedureStepProperty) {
    TranscriptionistOrderMetadata metadata = getFirstOrderMetadata(inWorklistItem);
    Collection procedures = metadata.getRequestedProcedures();

    if (procedures == null) {
      return null;
    }

    Date oldestDate = null;

    for (Iterator itProcedures = procedures.iterator(); itProcedures.hasNext();) {
      TranscriptionistWorklistProcedure procedure = (TranscriptionistWorklistProcedure) itProcedures.next();

      Collection procedureSteps = procedure.getScheduledProcedureSteps();

      for (Iterator itProcedureSteps = procedureSteps.iterator(); itProcedureSteps.hasNext();) {
        TranscriptionistWorklistProcedureStep procedureStep = (TranscriptionistWorklistProcedureStep) itProcedureSteps.next();

        Date date = (Date) procedureStep.getProperty(inProcedureStepProperty);

        // A null date only fills an empty slot; once a date is held, only an earlier non-null one
        // replaces it. Example: steps with null, Mar 5 and Mar 2 give null, then Mar 5, then Mar
        // 2.
        if (oldestDate == null || (date != null && date.before(oldestDate))) {
          oldestDate = date;
        }
      }
    }

    return oldestDate;
  }

  /**
   * Returns the oldest date of the first property in list order that yields any date, not the
   * oldest across all properties; an empty list gives null.
   */
  public static Date extractOldestDate(TranscriptionistWorklistItem inWorklistItem, List inProcedureStepProperties) {
    for (Iterator iter = inProcedureStepProperties.iterator(); iter.hasNext();) {
      TranscriptionistProcedureStepProperty property = (TranscriptionistProcedureStepProperty) iter.next();

      Date date = extractOldestDate(inWorklistItem, property);
      if (date != null) {
        return date;
      }
    }

    return null;
  }

  public static Date extractOldestDate(TranscriptionistWorklistItem inWorklistItem) {
    return extractOldestDate(inWorklistItem, STUDY_DATE_PROPERTIES);
  }

  /**
   * Returns null when the item, its birth date or its study date is missing, so an age is only
   * computed when both dates are known.
   */
  public static DicomAgeString computeAgeInDicomFormat(TranscriptionistWorklistItem inItem) {
    if (inItem == null) {
      return null;
    }
    Date dateOfBirth = extractPatientDateOfBirth(inItem);
    if (dateOfBirth == null) {
      return null;
    }
    Date studyDate = extractOldestDate(inItem);
    if (studyDate == null) {
      return null;
    }
    return DateUtilities.calculateAge(dateOfBirth, studyDate);
  }

  /**
   * The first element by the collection's iteration order; null when the item has no order
   * metadata.
   */
  public static TranscriptionistOrderMetadata getFirstOrderMetadata(TranscriptionistWorklistItem inWorklistItem) {
    Collection orderMetadatas = inWorklistItem.getOrderMetadatas();

    Iterator itOrderMetadatas = orderMetadatas.iterator();

    if (!itOrderMetadatas.hasNext()) {
      return null;
    }

    return (TranscriptionistOrderMetadata) itOrderMetadatas.next();
  }

  // Sums the days of the first "month" entries of DAYS_IN_MONTH, then adds "day"
  public static int daysSinceBeginingOfStandardYear(int month, int day) {
    // Example: month 2, day 10 gives 31 + 28 + 10 = 69, so month counts the full months before the
    // date (0 = January) and must lie in 0..12 to stay inside the array.
    int value = 0;

    for (int iMonth = 0; iMonth < month; ++iMonth) {
      value += DAYS_IN_MONTH[iMonth];
    }
    value += day;
    return value;

  }

  /**
   * Narrows the general id to the PACS subtype, throwing IllegalArgumentException that names the
   * actual class for any other type.
   */
  public static PacsTranscriptionistItemId convertToPacsId(TranscriptionistItemId inItemId) {
    if (!(inItemId instanceof PacsTranscriptionistItemId)) {
      throw new IllegalArgumentException("TranscriptionistItemId expected to be PacsTranscriptionistItemId type got " +
          "" + inItemId.getClass().getName() + ")");
    }
    return (PacsTranscriptionistItemId) inItemId;
  }

  public static Date extractPatientDateOfBirth(TranscriptionistWorklistItem item) {
    TranscriptionistOrderMetadata firstOrderMetadata = getFirstOrderMetadata(item);
    return extractDateOfBirth(firstOrderMetadata);
  }

  public static Date extractDateOfBirth(TranscriptionistOrderMetadata firstOrderMetadata) {
    if (firstOrderMetadata == null) {
      return null;
    }
    Date dateOfBirth = null;
    String dateOfBirthStr =
        (String) firstOrderMetadata.getProperty(TranscriptionistOrderMetadata.PatientDateOfBirthLiteral);
    // A non-blank string form wins; only a blank or absent string falls back to the Date property,
    // so an unparseable string yields null rather than that fallback.
    if (StringUtils.isNotBlank(dateOfBirthStr)) {
      try {
        dateOfBirth = DateUtilities.parseDateTime(dateOfBirthStr);
      } catch (ParseException e) {
        // Parse failures are logged with the patient ID and leave the result null instead of
        // propagating.
        DebugUtilities.printException("Unable to parse patient date of birth for patient ID: " +
            firstOrderMetadata.getProperty(TranscriptionistOrderMetadata.PatientId), e);
      }
    } else {
      dateOfBirth = (Date) firstOrderMetadata.getProperty(TranscriptionistOrderMetadata.PatientDateOfBirth);
    }

    return dateOfBirth;
  }
}
