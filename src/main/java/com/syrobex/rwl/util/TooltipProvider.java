/*
 * Static HTML tooltip text that explains which date a study-date column shows, keyed by
 * StudyDateField.
 */
package com.syrobex.rwl.util;

import com.syrobex.datamodels.worklist.util.StudyDateField;

public final class TooltipProvider {

    private TooltipProvider() {
    }

    public static String getStudyDateTooltip(StudyDateField field) {
        // Switching on a null field throws NullPointerException, and any value without a case here
        // returns null.
        switch(field) {
        case OBSERVATION_DATE_TIME:
            return "<html>The date/time that the procedure began.</html>";
        case REQUESTED_DATE_TIME:
            return "<html>The date/time that the patient was <br>scheduled for the procedure.</html>";
        case OBSERVATION_END_DATE_TIME:
            return "<html>The date/time that the procedure was completed.</html>";

        default:
            return null;
        }
    }
}
