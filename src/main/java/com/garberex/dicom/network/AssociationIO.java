/*
 * Reads and writes upper-layer service messages over an input and output stream. Whole PDUs go
 * through PduReader and PduWriter, and DIMSE messages through DimseReader and DimseWriter. read
 * records the peer's maximum PDU size from a received request or acknowledge, and keeps a received
 * acknowledge. write keeps an acknowledge it sends. Every Dimse in either direction is checked
 * against that stored acknowledge, so one must have passed before any Dimse. The Dimse dataset
 * then uses the accepted transfer syntax of its presentation context.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssociationIO {
	
	private InputStream in;
    private PduReader pduReader;
    private DimseReader dimseReader;
    
    private OutputStream out;
	private PduWriter pduWriter;
	private DimseWriter dimseWriter;
	
	/**
	 * -1 means no local limit is set; write then uses maxpdusize_received instead.
	 */
	private int maxpdusize;
	/**
	 * Stays -1 until an associate request or acknowledge has been read.
	 */
	private int maxpdusize_received;
	private boolean sequndeflen;
	private boolean separateDataPDU;
	
	private Acknowledge acknowledge;
	
	public AssociationIO(InputStream in, OutputStream out) {
		
		maxpdusize = -1;
		maxpdusize_received = -1;
		sequndeflen = true;
		separateDataPDU = true;
		this.in = in;
		this.out = out;
		this.pduReader = new PduReader(in);
		// Built on the same PduReader, so DIMSE assembly reads from the same input position as
		// plain PDU reads.
		dimseReader = new DimseReader(pduReader);
		pduWriter = new PduWriter(out);
		dimseWriter = new DimseWriter(out);
	}
	
	public ULServiceMessage read() throws IOException, PduException,
            AbortException, DicomException {

        PduMessage pdumessage = pduReader.read();

        // 1: associate request, 2: associate acknowledge, 4: P-DATA-TF
        if (pdumessage.getType() == 1) {
        	maxpdusize_received = ((Request) pdumessage).getMaxPduSize();
        } else if (pdumessage.getType() == 2) {
        	maxpdusize_received = ((Acknowledge) pdumessage).getMaxPduSize();
        	
        	// we need to store current used presentation context from Acknowledge
        	acknowledge = (Acknowledge) pdumessage;
        	
        }

        // Every PDU other than P-DATA-TF is returned unchanged; only P-DATA-TF goes on to DIMSE
        // assembly.
        if (pdumessage.getType() != 4) {
        	return (ULServiceMessage) pdumessage;
        }
        
        ULServiceMessage msg = dimseReader.readDimse((PDataTFPdu) pdumessage);
        if (msg.getMessageType() != 1004) {
            throw new PduException("unexpected pdu received: " + msg);
        }
        Dimse dimse = (Dimse) msg;
        // Uses the acknowledge stored by an earlier read or write, so the presentation context id
        // must be one that acknowledge lists.
        PresentationContext pc = acknowledge.findPresentationContext(dimse.getPresentationContextId());
        if (pc == null) {
            throw new PduException(
                    "received Dimse refers to unknown presentation context ID: " + dimse.getPresentationContextId());
        }
        if (pc.getResult() != 0) {
            throw new PduException("received Dimse refers to presentation context ID with different status than ACCEPTED");
        }
        dimse.setDatasetTransferSyntax(pc.getAcceptedTS().getConstant());
        return dimse;
    }
	
	public void write(ULServiceMessage message) throws IOException, PduException, DicomException {
		int max_send_size;
		// 1002: associate acknowledge, 1004: Dimse
		if (message.getMessageType() == 1002) {
        	acknowledge = (Acknowledge) message;
        }
		
		if (message.getMessageType() != 1004) {
            pduWriter.write((PduMessage) message);
            return;
        }
		Dimse dimse = (Dimse) message;
        PresentationContext pc = acknowledge.findPresentationContext(dimse.getPresentationContextId());
        if (pc == null) {
            throw new PduException("no presentation context found in Acknowledge with pc id: " + dimse.getPresentationContextId());
        }
        if (pc.getResult() != 0) {
            throw new PduException("presentation context specified in Dimse does not have status ACCEPTED");
        }
        
        // Example: with no setMaxPduLength call and a received maximum of 16384, max_send_size is
        // 16384. If the chosen value is 0, it becomes 2 << 13 = 16384.
        if (maxpdusize == -1) {
            max_send_size = maxpdusize_received;
        } else {
            max_send_size = maxpdusize;
        }

        if (max_send_size == 0) {
            max_send_size = 2 << 13;
        }

        dimseWriter.send((Dimse) message, max_send_size, sequndeflen, separateDataPDU, pc.getAcceptedTS().getConstant());
		
	}
	
	public boolean isSeparateDataPDU() {

        return separateDataPDU;
    }

    public void setSeparateDataPDU(boolean flag) {

        separateDataPDU = flag;
    }
    
    public boolean isWriteSeqUndefLength() {

        return sequndeflen;
    }

    public void setWriteSeqUndefLength(boolean flag) {

        sequndeflen = flag;
    }
    
    public int getMaxPduLength() {

        return maxpdusize;
    }

    public void setMaxPduLength(int maxlen) {

        // Zero passes this check and is later replaced by 16384 in write.
        if (maxlen < 0) {
            throw new IllegalArgumentException("length must be > 0");
        }
        maxpdusize = maxlen;
    }

}
