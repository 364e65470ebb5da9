/*
 * Reads one property straight off a worklist item and exposes its distinct values either as a
 * collection via extractValues or joined with a comma and space via extractValue. The single item
 * is wrapped in a one-element list so the shared collection utility, which takes a list of models,
 * can be reused.
 */
package com.syrobex.twl.util.extractors;

import static StringUtilities.StringJoin.collectionJoin;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem.TranscriptionistWorklistItemProperty;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class TWItemPropertyExtractor
	implements TranscriptionistWorklistItemComparableExtractor
{

	private final TranscriptionistWorklistItemProperty mModelProperty;

	/**
	 * When true, the collected values are returned in reverse of their collected order.
	 */
	private final boolean mReverse;

	public TWItemPropertyExtractor(TranscriptionistWorklistItemProperty modelProperty) {
		mModelProperty = modelProperty;
		mReverse = false;
	}

	public TWItemPropertyExtractor(TranscriptionistWorklistItemProperty modelProperty, boolean reverse) {
		mModelProperty = modelProperty;
		mReverse = reverse;
	}

	@Override
	public Comparable extractValue(TranscriptionistWorklistItem item) {
		Collection<?> values = extractValues(item);
		return values == null ? null
			: collectionJoin(values, ", ");
	}

	public Collection<?> extractValues(TranscriptionistWorklistItem item) {
		LinkedHashSet<Object> sortedValues = ExtractorUtilities.collectNonNullDistinctValues(
			mModelProperty,
			Lists.<TranscriptionistWorklistItem> newArrayList(item));

		if(mReverse) {
			// The reversed copy is a fresh list, so the set returned by the collector is never
			// reordered.
			List<Object> reversedValues = new ArrayList<Object>(sortedValues);
			Collections.reverse(reversedValues);
			return reversedValues;
		} else {
			return sortedValues;
		}
	}

}
