/*
 * Copies six string properties of a MessageException into fields and rebuilds an equal event from
 * them in readResolve. The source is cast to String, so an event with any other source type throws
 * ClassCastException.
 */
package com.syrobex.viewer.dicomstorage.event.transferobject;

import MelvaVo.MessageException;

/**
 * Wire form of the add-SOP-instance event (MessageException); readResolve rebuilds the event on the receiving side.
 */
public class AddSopInstanceEventTransferObject1
{
	private String mSource;
	private String mSopInstanceUid;
	private String mSeriesInstanceUid;
	private String mStudyInstanceUid;
	private String mPatientId;
	private String mAccessionNumber;

	public AddSopInstanceEventTransferObject1()
	{
	}

	public AddSopInstanceEventTransferObject1(MessageException event)
	{
		mSource = (String) event.getSource();
		// The event's generic accessors hold the identifiers: message is the SOP instance UID,
		// value the series UID, label the study UID, key the patient ID and text the accession
		// number.
		mSopInstanceUid = event.getMessage();
		mSeriesInstanceUid = event.getValue();
		mStudyInstanceUid = event.getLabel();
		mPatientId = event.getKey();
		mAccessionNumber = event.getText();
	}

	public MessageException readResolve()
	{
		MessageException event = new MessageException(mSource);
		event.setMessage(mSopInstanceUid);
		event.setValue(mSeriesInstanceUid);
		event.setLabel(mStudyInstanceUid);
		event.setKey(mPatientId);
		event.setText(mAccessionNumber);
		return event;
	}
}
