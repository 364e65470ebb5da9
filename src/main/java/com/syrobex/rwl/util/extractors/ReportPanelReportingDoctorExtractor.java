/*
 * Builds a "doctor at date" line for a report panel. It takes the joined reporting-doctor text
 * from the requested-procedure extractor, substitutes a fallback when that is blank, and appends
 * the dictation date when one exists. The nested extractor reduces the procedures' dictation dates
 * to a single date.
 */
package com.syrobex.rwl.util.extractors;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.lib.logging.DebugManager;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

public class ReportPanelReportingDoctorExtractor implements WorklistOrderExtractor {

    /**
     * One formatter shared by every call: abbreviated month, two-digit day, year, then 24-hour
     * hours and minutes, in the default locale.
     */
    private static final SimpleDateFormat DICATION_DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy HH:mm");

    @Override
    public String extractValue(WorklistOrder order) {
        // The result is the ", "-joined distinct ReportingDoctor values, or null when the order
        // has no procedure collection.
        String doctor = (String) new RequestedProcedurePropertyOrderExtractor(WorklistRequestedProcedure.ReportingDoctor).extractValue(order);
        if (StringCheck.isStringBlank(doctor)) {
            // A blank check also covers null, so missing procedures and missing doctors both show
            // the fallback text.
            doctor = "Not available";
        }
        Date dictationDate = new DictationDateExtractor().extractValue(order);
        if (dictationDate != null) {
            // Because the date is appended independently, "Not available at …" appears when only a
            // dictation date exists.
            doctor += " at " + DICATION_DATE_FORMAT.format(dictationDate);
        }
        return doctor;
    }

    public static class DictationDateExtractor extends RequestedProcedurePropertyOrderExtractor {

        public DictationDateExtractor() {
            super(WorklistRequestedProcedure.DictationDate);
        }

        @Override
        public Date extractValue(WorklistOrder order) {
            // The values are distinct, so the same date on several procedures counts once, and
            // only truly different dates trigger the warning.
            Collection dictationDates = extractValues(order);
            if (dictationDates == null || dictationDates.isEmpty()) {
                return null;
            }
            if (dictationDates.size() > 1) {
                DebugManager.getDefault().printWarning("Expecting only one dictation date for order: " + order.getAccessionNumber()
                        + " got: " + dictationDates.size() + " instead, will take first.");
            }
            // Takes the first distinct date in the procedures' iteration order.
            return (Date) dictationDates.iterator().next();
        }

    }

}
