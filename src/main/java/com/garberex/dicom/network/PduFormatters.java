/*
 * Maps a PDU type code from 1 to 7 to a formatter held in a static field, so every call for a
 * given type returns the same shared instance. Any other code raises PduException.
 */
package com.garberex.dicom.network;

class PduFormatters
{
	/**
	 * This object is returned as a PduFormatter, so AssociateRequestPdu must implement that
	 * interface.
	 */
	private static final AssociateRequestPdu associateRequest = new AssociateRequestPdu();
	private static final AssociateAcknowledgeFormatter associateAccept = new AssociateAcknowledgeFormatter();
	private static final AssociateRejectFormatter associateReject = new AssociateRejectFormatter();
	private static final AbortPduFormatter abort = new AbortPduFormatter();
	private static final PDataTfFormatter dataTf = new PDataTfFormatter();
	private static final ReleaseRequestCodec releaseRequest = new ReleaseRequestCodec();
	private static final ReleaseResponseFormatter releaseResponse = new ReleaseResponseFormatter();
	
	public static final PduFormatter getFormatter(int type) throws PduException
	{
		switch(type)
		{
		case 1 : return associateRequest;
		case 2 : return associateAccept;
		case 3 : return associateReject;
		case 4 : return dataTf;
		case 5 : return releaseRequest;
		case 6 : return releaseResponse;
		case 7 : return abort;
		default:
			throw new PduException("Unknown pdu type: "+type);
		}
	}
}
