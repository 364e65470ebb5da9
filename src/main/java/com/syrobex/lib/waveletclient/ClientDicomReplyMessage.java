/*
 * Client handling for a DICOM reply. It is built with the producer that decodes the object list,
 * and processing gives the decoded objects to a WaveletDicomClient and logs how many arrived.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.DicomReplyMessage;
import com.syrobex.lib.j2cprotocol.DisconnectMessage;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.tools.lib.datasupplier.DataSupplierListProducer;

public class ClientDicomReplyMessage extends DicomReplyMessage {
	public ClientDicomReplyMessage(DataSupplierListProducer producer) {
    	super(producer);
    }
	
	/**
	 * The objects are stored before the disconnect is set, with status 0, so they are already on
	 * the client when the exchange ends.
	 */
	public void process(Association association) throws J2cProtocolException {
		WaveletDicomClient client = (WaveletDicomClient)association;
		
		client.trace("Received DicomReplyMessage with "+getDicomObjectList().size()+" objects.");
		client.setDicomObjects(getDicomObjectList());
		
		/* Ends the exchange with a locally created disconnect message. */
		client.setDisconnectMessage(new DisconnectMessage(0,"DICOM data received"));
	}
}
