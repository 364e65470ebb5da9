/*
 * Combines one property across every scheduled step of every procedure on an item into one string.
 * Values from all procedures are pooled in a set, so a value repeated across procedures appears
 * once. The pooled values are then sorted with CollectionUtilities.sort and joined with the
 * separator, which defaults to a comma and space.
 */
package com.syrobex.twl.util.extractors;

import DataStructures.CollectionUtilities;

import static StringUtilities.StringJoin.collectionJoin;

import com.google.common.collect.Sets;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep.TranscriptionistProcedureStepProperty;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;

import java.util.List;
import java.util.Set;

public class ScheduledProcedureStepPropertyOrderExtractor
	implements TranscriptionistWorklistItemComparableExtractor
{

	private final TranscriptionistProcedureStepProperty mModelProperty;
	private final String mValueSeparator;

	public ScheduledProcedureStepPropertyOrderExtractor(TranscriptionistProcedureStepProperty modelProperty) {
		this(modelProperty, ", ");
	}

	public ScheduledProcedureStepPropertyOrderExtractor(
		TranscriptionistProcedureStepProperty modelProperty,
		String valueSeparator)
	{
		mModelProperty = modelProperty;
		mValueSeparator = valueSeparator;
	}

	/**
	 * Narrows the interface's Comparable return type to String, which Java allows because String
	 * is Comparable.
	 */
	@Override
	public String extractValue(TranscriptionistWorklistItem item) {
		return extract(item, mModelProperty, mValueSeparator);
	}

	public static String extract(
		TranscriptionistWorklistItem item,
		TranscriptionistProcedureStepProperty modelProperty,
		String valueSeparator)
	{
		List<TranscriptionistWorklistProcedure> procedures = ExtractorUtils.extractProcedures(item);

		// No procedures gives null; procedures whose steps yield no values still reach the join.
		if (procedures.isEmpty()) {
			return null;
		}
		// A hash set keeps no order, so the later sort is what fixes the output order; steps
		// giving {MR, CT} and {CT} leave two values to join.
		Set<String> values = Sets.<String> newHashSet();
		for (TranscriptionistWorklistProcedure procedure : procedures) {
			List<TranscriptionistWorklistProcedureStep> steps = procedure.getScheduledProcedureSteps();
			Set<String> nextValues = ExtractorUtilities.collectNonNullDistinctValues(modelProperty, steps);
			values.addAll(nextValues);
		}
		List<String> sortedValues = CollectionUtilities.sort(values);
		return collectionJoin(sortedValues, valueSeparator);
	}
}
