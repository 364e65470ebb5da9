/*
 * Copies a remove-series event's source and its four identifiers (series UID, study UID, patient
 * ID, accession number) into fields. readResolve builds the event from the source alone and then
 * reapplies the four identifiers with setters. The source is cast to String.
 */
package com.syrobex.viewer.dicomstorage.event.transferobject;

import MelvaVo.RemoveSeriesEvent;

public class RemoveSeriesEventTransferObject1
{
	private String mSource;
	private String mSeriesInstanceUid;
	private String mStudyInstanceUid;
	private String mPatientId;
	private String mAccessionNumber;

	public RemoveSeriesEventTransferObject1()
	{
	}

	public RemoveSeriesEventTransferObject1(RemoveSeriesEvent event)
	{
		mSource = (String) event.getSource();
		mSeriesInstanceUid = event.getSeriesInstanceUid();
		mStudyInstanceUid = event.getStudyInstanceUid();
		mPatientId = event.getPatientId();
		mAccessionNumber = event.getAccessionNumber();
	}

	public RemoveSeriesEvent readResolve()
	{
		final RemoveSeriesEvent event = new RemoveSeriesEvent(mSource);
		event.setSeriesInstanceUid(mSeriesInstanceUid);
		event.setStudyInstanceUid(mStudyInstanceUid);
		event.setPatientId(mPatientId);
		event.setAccessionNumber(mAccessionNumber);
		return event;
	}
}
