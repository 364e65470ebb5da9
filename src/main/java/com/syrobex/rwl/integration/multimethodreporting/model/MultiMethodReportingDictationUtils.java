/*
 * Picks report templates for a dictation. getMatchableTemplateIds maps the dictation's order type
 * to a list of template ids. The other two methods pass that list, with the candidate previews, to
 * ReportTemplateUtils. A null id list means the type has no templates, and it makes them return
 * null or an empty list instead of searching.
 */
package com.syrobex.rwl.integration.multimethodreporting.model;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.OrderInfo;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MultiMethodReportingDictationUtils {

	public static MultiModalTemplatePreview getBestMatchingTemplate(MultiMethodReportingDictation dictation,
			Collection templatePreviews) {
		List matchableTemplateIds = getMatchableTemplateIds(dictation);
		// Null means the dictation type has no templates, so there is nothing to match.
		if (matchableTemplateIds == null) {
			return null;
		}

		return ReportTemplateUtils.getBestMatchingTemplate(templatePreviews, matchableTemplateIds);
	}

	public static List getSortedTemplateList(MultiMethodReportingDictation dictation,
			Collection templatePreviews) {
		List matchableTemplateIds = getMatchableTemplateIds(dictation);
		if (matchableTemplateIds == null) {
			// An empty list rather than null lets callers iterate without a null check, but this
			// list cannot be modified.
			return Collections.emptyList();
		}

		return ReportTemplateUtils.getSortedTemplateList(templatePreviews, matchableTemplateIds);
	}

	/**
	 * Builds a new list on each call. A DICTATION gets its filtered template ids, and an ADDENDUM
	 * gets only the id DefaultAddendum. Every other type logs a trace message and returns null.
	 */
	public static List getMatchableTemplateIds(MultiMethodReportingDictation dictation) {
		List matchableTemplateIds = new ArrayList();

		OrderInfo.DictationType dictationType = dictation.getOrderInfo().getDictationType();
		switch (dictationType) {
		case DICTATION:
			matchableTemplateIds.addAll(dictation.getFilteredTemplateIds());
			break;

		case ADDENDUM:
			matchableTemplateIds.add("DefaultAddendum");
			break;

		default:
			DebugUtilities.printTrace("Dictation: " + dictation.getUniversalItemId() + " of type: "
					+ dictationType + " does not have matching templates.");
			matchableTemplateIds = null;
			break;
		}

		return matchableTemplateIds;
	}
}
