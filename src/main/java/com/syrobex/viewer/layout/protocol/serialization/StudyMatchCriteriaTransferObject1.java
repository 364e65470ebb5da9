/*
 * Stores the three Match values of a study's match criteria and passes them back, in the same
 * order, to the StudyMatchCriteria constructor.
 */
package com.syrobex.viewer.layout.protocol.serialization;

import DataModels.SearchFramework.Match;

import com.syrobex.viewer.layout.protocol.StudyMatchCriteria;

public class StudyMatchCriteriaTransferObject1 {

	private Match mStudyDescriptionMatch;
	private Match mProcedureCodeMatch;
	private Match mUniformStudyDescriptorMatch;

	public StudyMatchCriteriaTransferObject1() {
	}

	public StudyMatchCriteriaTransferObject1(StudyMatchCriteria studyMatchCriteria) {
		// Each Match is a new instance built from the criteria's value, so it is stored apart from
		// the objects held by the criteria.
		mStudyDescriptionMatch = new Match(studyMatchCriteria.getFirstMatch());
		mProcedureCodeMatch = new Match(studyMatchCriteria.getSecondMatch());
		mUniformStudyDescriptorMatch = new Match(studyMatchCriteria.getThirdMatch());
	}

	public StudyMatchCriteria readResolve() {
		return new StudyMatchCriteria(mStudyDescriptionMatch, mProcedureCodeMatch, mUniformStudyDescriptorMatch);
	}
}
