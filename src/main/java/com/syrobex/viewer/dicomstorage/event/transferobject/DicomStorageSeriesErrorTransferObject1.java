/*
 * Carries a series-error event as ten strings plus the list of affected SOP entries. readResolve
 * passes only source and error message to the constructor and sets the other nine fields
 * afterwards. The source is cast to String, so any other source type throws ClassCastException.
 */
package com.syrobex.viewer.dicomstorage.event.transferobject;

import MelvaVo.DicomStorageSeriesErrorEvent;

import java.util.List;

public class DicomStorageSeriesErrorTransferObject1
{
	private String mSource;
	private String mErrorMessage;
	private String mSeriesInstanceUid;
	private String mStudyInstanceUid;
	private String mPatientId;
	private String mAccessionNumber;
	/**
	 * Raw List kept exactly as getAffectedSopList returned it and handed unchanged to
	 * setAffectedSopList; its element type is not checked here.
	 */
	private List mAffectedSopList;
	private String mPatientName;
	private String mSeriesDescription;
	private String mModality;
	private String mSourceName;

	public DicomStorageSeriesErrorTransferObject1()
	{
	}

	public DicomStorageSeriesErrorTransferObject1(final DicomStorageSeriesErrorEvent event)
	{
		mSource = (String) event.getSource();
		mErrorMessage = event.getErrorMessage();
		mSeriesInstanceUid = event.getSeriesInstanceUid();
		mStudyInstanceUid = event.getStudyInstanceUid();
		mPatientId = event.getPatientId();
		mAccessionNumber = event.getAccessionNumber();
		mAffectedSopList = event.getAffectedSopList();
		mPatientName = event.getPatientName();
		mSeriesDescription = event.getSeriesDescription();
		mModality = event.getModality();
		mSourceName = event.getSourceName();
	}

	public DicomStorageSeriesErrorEvent readResolve()
	{
		// A field added to this object needs both a getter read in the constructor and a setter
		// call here, or it arrives null on the receiving side.
		DicomStorageSeriesErrorEvent event = new DicomStorageSeriesErrorEvent(mSource, mErrorMessage);
		event.setSeriesInstanceUid(mSeriesInstanceUid);
		event.setStudyInstanceUid(mStudyInstanceUid);
		event.setPatientId(mPatientId);
		event.setAccessionNumber(mAccessionNumber);
		event.setAffectedSopList(mAffectedSopList);
		event.setPatientName(mPatientName);
		event.setSeriesDescription(mSeriesDescription);
		event.setModality(mModality);
		event.setSourceName(mSourceName);
		return event;
	}
}
