package com.syrobex.viewer.dicomstorage.event.transferobject;

import MelvaVo.AddSopInstanceEvent;

/**
 * Wire form of AddSopInstanceEvent; readResolve rebuilds the event on the receiving side.
 */
public class AddSopInstanceEventTransferObject1
{
	private String mSource;
	private String mSopInstanceUid;
	private String mSeriesInstanceUid;
	private String mStudyInstanceUid;
	private String mPatientId;
	private String mAccessionNumber;

	/**
	 * No-argument constructor left for deserialization, which fills the fields directly.
	 */
	public AddSopInstanceEventTransferObject1()
	{
	}

	public AddSopInstanceEventTransferObject1(AddSopInstanceEvent event)
	{
		// Assumes the event source is a String; any other source type throws ClassCastException
		// here.
		mSource = (String) event.getSource();
		mSopInstanceUid = event.getSopInstanceUid();
		mSeriesInstanceUid = event.getSeriesInstanceUid();
		mStudyInstanceUid = event.getStudyInstanceUid();
		mPatientId = event.getPatientId();
		mAccessionNumber = event.getAccessionNumber();
	}

	/**
	 * Every field copied in the constructor must be set back here, or it is lost in transit.
	 */
	public AddSopInstanceEvent readResolve()
	{
		AddSopInstanceEvent event = new AddSopInstanceEvent(mSource);
		event.setSopInstanceUid(mSopInstanceUid);
		event.setSeriesInstanceUid(mSeriesInstanceUid);
		event.setStudyInstanceUid(mStudyInstanceUid);
		event.setPatientId(mPatientId);
		event.setAccessionNumber(mAccessionNumber);
		return event;
	}
}
