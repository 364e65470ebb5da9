/*
 * Flattens an association-error event into five strings and an int error code, and rebuilds it
 * through the event's six-argument constructor. A source that is not a String throws
 * ClassCastException.
 */
package com.syrobex.viewer.dicomstorage.event.transferobject;

import MelvaVo.DicomStorageAssociationErrorEvent;

public class DicomStorageAssociationErrorTransferObject1
{
	private String mSource;
	private String mErrorMessage;
	private String mCallingAeTitle;
	private String mClientAddress;
	private String mAffectedSopInstanceUid;
	private int mErrorCode;

	public DicomStorageAssociationErrorTransferObject1()
	{
	}

	public DicomStorageAssociationErrorTransferObject1(final DicomStorageAssociationErrorEvent event)
	{
		mSource = (String) event.getSource();
		mErrorMessage = event.getErrorMessage();
		mCallingAeTitle = event.getCallingAeTitle();
		mClientAddress = event.getClientAddress();
		mAffectedSopInstanceUid = event.getAffectedSopInstanceUid();
		mErrorCode = event.getErrorCode();
	}

	public DicomStorageAssociationErrorEvent readResolve()
	{
		// Argument order must match the constructor's parameters; the first five are all Strings,
		// so swapping two of them would still compile.
		return new DicomStorageAssociationErrorEvent(mSource, mErrorMessage, mCallingAeTitle, mClientAddress, mAffectedSopInstanceUid, mErrorCode);
	}
}
