/*
 * Yields the patient's age as a DicomAgeString computed by the data-model helper, giving the age
 * column a comparable value.
 */
package com.syrobex.twl.util.extractors;

import DateUtilities.DicomAgeString;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.util.TranscriptionistWorklistItemUtils;

public class PatientAgeExtractor implements TranscriptionistWorklistItemComparableExtractor {

    @Override
    public DicomAgeString extractValue(final TranscriptionistWorklistItem item) {
        return TranscriptionistWorklistItemUtils.computeAgeInDicomFormat(item);
    }
}
