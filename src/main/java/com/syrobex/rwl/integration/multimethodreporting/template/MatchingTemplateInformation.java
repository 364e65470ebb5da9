package com.syrobex.rwl.integration.multimethodreporting.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains the ids of the templates that matched the transcription.
 */
public class MatchingTemplateInformation implements Serializable {

	private List mMatchingTemplateIds;

	/**
	 * @param multiMethodMatchingTemplates
	 *            List of multi-method templates that matched the transcription
	 * @param xdsFoundTemplates
	 *            Optional XDS templates retrieved for the order
	 */
	public MatchingTemplateInformation(List multiMethodMatchingTemplates, List xdsFoundTemplates) {

		// LinkedHashSet drops templates present in both lists while keeping order: multi-method
		// matches first, then XDS ones.
		Set combinedTemplates = new LinkedHashSet();
		combinedTemplates.addAll(multiMethodMatchingTemplates);
		combinedTemplates.addAll(xdsFoundTemplates);

		mMatchingTemplateIds = ReportTemplateUtils.getTemplateIds(new ArrayList(combinedTemplates));
	}

	/**
	 * Gets the ids of the matching templates.
	 * @return the ids of the matching templates.
	 */
	public List getMatchingTemplateIds() {
		return mMatchingTemplateIds;
	}
}
