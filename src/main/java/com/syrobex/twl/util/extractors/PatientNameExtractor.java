/*
 * Supplies a worklist item's patient name as its comparable value, delegating entirely to
 * TranscriptionistWorklistItemUtils.extractPatientName.
 */
package com.syrobex.twl.util.extractors;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.twl.util.TranscriptionistWorklistItemUtils;

public class PatientNameExtractor implements TranscriptionistWorklistItemComparableExtractor {

	@Override
	public Comparable extractValue(TranscriptionistWorklistItem item) {
		return TranscriptionistWorklistItemUtils.extractPatientName(item);
	}

}
