/*
 * Turns the option models a user selected into the data objects a TechReview stores. Issues become
 * TechReviewQualityIssue and actions become TechReviewActionTaken, each carrying the model's user
 * field name and note text.
 */
package com.syrobex.rwl.workflowquality;

import com.syrobex.datamodels.workflowquality.TechReviewActionTaken;
import com.syrobex.datamodels.workflowquality.TechReviewQualityIssue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TechReviewPanelUtil {

	/**
	 * Only the options that OptionModelUtil.findSelectedOptions reports are converted. They are
	 * collected in a HashSet, so the iteration order of the list is not kept.
	 */
	public static Set extractSelectedIssues(List issueOptions) {
		Set issues = new HashSet();
		List selected = OptionModelUtil.findSelectedOptions(issueOptions);

		for (Iterator it = selected.iterator(); it.hasNext();) {
			OptionModel optionModel = (OptionModel) it.next();
			TechReviewQualityIssue issue = new TechReviewQualityIssue();
			issue.setUserFieldName(optionModel.getUserFieldName());
			issue.setNote(optionModel.getNoteText());
			issues.add(issue);
		}
		return issues;
	}

	/**
	 * This mirrors extractSelectedIssues, but builds action objects instead, and an empty or
	 * unselected list yields an empty set.
	 */
	public static Set extractSelectedActions(List actionOptions) {
		Set actions = new HashSet();
		List selected = OptionModelUtil.findSelectedOptions(actionOptions);

		for (Iterator it = selected.iterator(); it.hasNext();) {
			OptionModel optionModel = (OptionModel) it.next();
			TechReviewActionTaken actionTaken = new TechReviewActionTaken();
			actionTaken.setUserFieldName(optionModel.getUserFieldName());
			actionTaken.setNote(optionModel.getNoteText());
			actions.add(actionTaken);
		}
		return actions;
	}
}
