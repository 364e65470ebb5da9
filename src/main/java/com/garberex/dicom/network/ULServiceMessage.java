package com.garberex.dicom.network;

/**
 * A message of the DICOM upper layer service as the user sees it: an associate request,
 * acknowledge, reject, release or abort, or a Dimse.
 */
public interface ULServiceMessage
{
	/**
	 * Message type code: 1000 plus the PDU type, e.g. 1002 for an associate acknowledge and 1004
	 * for a Dimse.
	 */
	public int getMessageType();
}
