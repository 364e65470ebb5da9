/*
 * Fixes the generic ComparableExtractor to worklist items, giving every extractor here one common
 * type callers can hold.
 */
package com.syrobex.twl.util.extractors;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public interface TranscriptionistWorklistItemComparableExtractor
	extends ComparableExtractor<TranscriptionistWorklistItem>
{

	@Override
	public Comparable extractValue(TranscriptionistWorklistItem item);

}
