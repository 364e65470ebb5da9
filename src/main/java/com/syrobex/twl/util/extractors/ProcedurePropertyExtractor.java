/*
 * Turns one property of an item's procedures into a single comparable string. Distinct values are
 * collected in encounter order, optionally reversed, then joined. The static extract takes any
 * separator, while extractValue always uses a comma and space.
 */
package com.syrobex.twl.util.extractors;

import static StringUtilities.StringJoin.collectionJoin;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure.TranscriptionistProcedureProperty;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class ProcedurePropertyExtractor
	implements TranscriptionistWorklistItemComparableExtractor
{
	private final TranscriptionistProcedureProperty mModelProperty;

	/**
	 * When true, values are joined in reverse order; the one-argument constructor leaves it false.
	 */
	private final boolean mReverse;

	public ProcedurePropertyExtractor(TranscriptionistProcedureProperty modelProperty) {
		mModelProperty = modelProperty;
		mReverse = false;
	}

	public ProcedurePropertyExtractor(TranscriptionistProcedureProperty modelProperty, boolean reverse) {
		mModelProperty = modelProperty;
		mReverse = reverse;
	}

	@Override
	public Comparable extractValue(TranscriptionistWorklistItem item) {
		String result = extract(item, mModelProperty, mReverse, ", ");
		return (result == null) ? null : result;
	}

	public static String extract(
		TranscriptionistWorklistItem item,
		TranscriptionistProcedureProperty modelProperty,
		boolean reverse,
		String separator)
	{
		List<TranscriptionistWorklistProcedure> procedures = ExtractorUtils.extractProcedures(item);
		// An item with no procedures yields null, not an empty string.
		if (procedures.isEmpty()) {
			return null;
		}

		LinkedHashSet<String> sortedValues = ExtractorUtilities.collectNonNullDistinctValues(modelProperty, procedures);
		if (reverse) {
			// Reversal copies the LinkedHashSet into a list, since the set keeps insertion order
			// but cannot be reversed in place; values A, B, C become "C, B, A".
			List<String> reversedValues = new ArrayList<String>(sortedValues);
			Collections.reverse(reversedValues);
			return collectionJoin(reversedValues, separator);
		} else {
			return collectionJoin(sortedValues, separator);
		}
	}

}
