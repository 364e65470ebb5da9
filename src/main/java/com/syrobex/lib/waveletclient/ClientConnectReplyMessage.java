/*
 * Client handling for the server's connect reply. Processing does nothing, so the reply's only
 * effect is choosing the next request, based on which client type holds the association.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.ConnectReplyMessage;
import com.syrobex.lib.j2cprotocol.DicomRequestMessage;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.Message;
import com.syrobex.lib.j2cprotocol.SeriesRequestMessage;

public class ClientConnectReplyMessage extends ConnectReplyMessage {

	public void process(Association association) throws J2cProtocolException {
		// No functionality is necessary.
	}
	
	/**
	 * A WaveletClient or a series-header client asks for the series by UID. A DICOM client asks
	 * for one SOP instance in that series and marks the request as a test when the client is a
	 * test client. Any other association type gets a J2cProtocolException naming its class.
	 */
	public Message createAnswerMessage(Association association) throws J2cProtocolException {
		if (association instanceof WaveletClient) {
			WaveletClient waveletClient = (WaveletClient)association;
			return new SeriesRequestMessage(waveletClient.getSeriesUid());
		} else if (association instanceof WaveletSeriesHeaderClient) {
			WaveletSeriesHeaderClient waveletClient = (WaveletSeriesHeaderClient)association;
			return new SeriesRequestMessage(waveletClient.getSeriesUid());
		} else if (association instanceof WaveletDicomClient) {
			WaveletDicomClient waveletClient = (WaveletDicomClient)association;
			
			DicomRequestMessage answerMessage = new DicomRequestMessage(waveletClient.getSeriesUid(), waveletClient.getSopInstanceUid());
			answerMessage.setTestMessage(waveletClient.isTestClient());
			
			return answerMessage;
		} else {
			throw new J2cProtocolException("Association type "+association.getClass().getName()+" unknown.");
		}
	}
}
