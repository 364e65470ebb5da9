/*
 * Flattens a Study, including its series map, into plain fields and rebuilds a new Study from them
 * in readResolve. Each field read in the constructor has a matching setter call there, so a field
 * added to one side without the other is lost on the way back.
 */
package com.syrobex.datamodels.patient.transferobject;

import DataModels.PatientModels.Study;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StudyTransferObject1 {

	private String mAccessionNumber = null;

	private String mRequestedProcedureId = null;

	private String mModalitiesInStudy = null;

	private String mOrganization = null;

	private String mPatientId = null;

	private String mPatientAge = null;

	private String mPatientHistory = null;

	private String mPatientSize = null;

	private String mPatientWeight = null;

	private String mReferringPhysicianName = null;

	private Date mStudyDateTime = null;

	private String mStudyDescription = null;

	private String mStudyId = null;

	private String mStudyInstanceUid = null;

	private String mPatientName = null;

	private String mOwner = null;

	private Map mSeriesMap = null;

	private String mImsPostFix = null;

	public StudyTransferObject1() {
	}

	public StudyTransferObject1(Study study) {
		this.mAccessionNumber = study.getAccessionNumber();
		this.mRequestedProcedureId = study.getRequestedProcedureId();
		this.mModalitiesInStudy = study.getModalitiesInStudy();
		this.mOrganization = study.getOrganization();
		this.mPatientId = study.getPatientId();
		this.mPatientAge = study.getPatientAge();
		this.mPatientHistory = study.getPatientHistory();
		this.mPatientSize = study.getPatientSize();
		this.mPatientWeight = study.getPatientWeight();
		this.mReferringPhysicianName = study.getReferringPhysicianName();
		// Unlike the series date in the series transfer object, this date is not copied here; the
		// field holds whatever Date the getter returns.
		this.mStudyDateTime = study.getStudyDateTime();
		this.mStudyDescription = study.getStudyDescription();
		this.mStudyId = study.getStudyId();
		this.mStudyInstanceUid = study.getStudyInstanceUid();
		this.mPatientName = study.getPatientName();
		this.mOwner = study.getOwner();
		// Copies the series map's entries into a new HashMap, so entries later added to or removed
		// from the study's map are not seen here; a null map makes construction throw.
		this.mSeriesMap = new HashMap(study.getSeriesMap());
		this.mImsPostFix = study.getImsPostFix();
	}

	public Study readResolve() {

		Study study = new Study();
		study.setAccessionNumber(mAccessionNumber);
		study.setRequestedProcedureId(mRequestedProcedureId);
		study.setModalitiesInStudy(mModalitiesInStudy);
		study.setOrganization(mOrganization);
		study.setPatientId(mPatientId);
		study.setPatientAge(mPatientAge);
		study.setPatientHistory(mPatientHistory);
		study.setPatientSize(mPatientSize);
		study.setPatientWeight(mPatientWeight);
		study.setReferringPhysicianName(mReferringPhysicianName);
		study.setStudyDateTime(mStudyDateTime);
		study.setStudyDescription(mStudyDescription);
		study.setStudyId(mStudyId);
		study.setStudyInstanceUid(mStudyInstanceUid);
		study.setPatientName(mPatientName);
		study.setOwner(mOwner);
		// Hands over this object's own map rather than a copy.
		study.setSeriesMap(mSeriesMap);
		study.setImsPostFix(mImsPostFix);
		return study;
	}
}
