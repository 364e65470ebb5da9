/*
 * Converts an associate accept PDU (type 02h) between its byte form and the Acknowledge view. The
 * Acknowledge constructor builds the items (application context, one presentation context per
 * entry, and a user information item with its sub-items) and sums pduLength so getEncodedLength
 * can size the output before write emits them. The no-argument constructor is paired with read,
 * which walks the items by type until the stated length is used up and then calls
 * buildAcknowledge, so getAcknowledge has a value only after a successful read.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Vector;

class AssociateAcknowledgePdu {

	private int pduType = 0x02; // associate accept pdu

	/**
	 * Bytes after the 6-byte PDU header; during read it counts down the bytes still to parse.
	 */
	private int pduLength;

	private int protocolVersion;

	private String calledTitle;

	private String callingTitle;

	private ApplicationContextItem applicationContext;

	private UserInformationItem userInfo; // type-50h

	/**
	 * Scratch slot reused for each presentation context as it is built or read; the vector below
	 * keeps every one of them.
	 */
	private AcknowledgePresentationContextItem currentPresentationContext;

	/**
	 * AcknowledgePresentationContextItem objects in wire order; write and buildAcknowledge both
	 * walk it by index.
	 */
	private Vector presentationContexts;

	/**
	 * Set only by buildAcknowledge at the end of read; the constructor taking an Acknowledge does
	 * not store its argument here.
	 */
	private Acknowledge acknowledge;

	public AssociateAcknowledgePdu() {
		presentationContexts = new Vector();
	}

	/**
	 * builds the encoding items from the given 'Acknowledge' user view.
	 */
	public AssociateAcknowledgePdu(Acknowledge acknowledge) throws IllegalValueException {

		calledTitle = acknowledge.getCalledTitle();
		callingTitle = acknowledge.getCallingTitle();
		applicationContext = new ApplicationContextItem();
		presentationContexts = new Vector();

		// Each presentation context becomes one item; a null transfer syntax passes null instead
		// of a TransferSyntaxItem.
		for (int i = 0; i < acknowledge.getPresentationContexts(); i++) {
			UIDEntry transfersyntax = acknowledge.getTransferSyntax(i);
			if (transfersyntax == null) {
				currentPresentationContext = new AcknowledgePresentationContextItem(acknowledge.getID(i), acknowledge.getResult(i),
						null);
			}
			else {
				currentPresentationContext = new AcknowledgePresentationContextItem(acknowledge.getID(i), acknowledge.getResult(i),
						new TransferSyntaxItem(transfersyntax));
			}
			presentationContexts.addElement(currentPresentationContext);
		}

		userInfo = new UserInformationItem();
		MaxPduLengthItem maxPduLengthItem = new MaxPduLengthItem(acknowledge.getMaxPduSize());
		ImplementationClassUid implementationUid = new ImplementationClassUid(acknowledge.getImplementationClassUID());
		ImplementationVersionNameItem implementationName = new ImplementationVersionNameItem(acknowledge
				.getImplementationVersionName());
		// Max PDU length, implementation class UID and version name are added in this order,
		// before any role, negotiation or asynchronous operations sub-item.
		userInfo.addSubItem(maxPduLengthItem);
		userInfo.addSubItem(implementationUid);
		userInfo.addSubItem(implementationName);

		for (int i = 0; i < acknowledge.getRoles(); i++) {
			UIDEntry as = acknowledge.getAbstractSyntaxForRole(i);
			int scuRole = acknowledge.getScuRole(as.getConstant());
			int scpRole = acknowledge.getScpRole(as.getConstant());

			// only roles with both values set are added
			if ( (scuRole != -1) && (scpRole != -1)) {
				RoleSelection roleSelection = new RoleSelection(as, scuRole, scpRole);
				userInfo.addSubItem(roleSelection);
			}
		}

		ExtendedNegotiation[] extendedNegotiations = acknowledge.getExtendedNegotiations();
		if (extendedNegotiations != null) {
			for (int i = 0; i < extendedNegotiations.length; i++) {
				ExtendedNegotiationItem negotiationItem = new ExtendedNegotiationItem(extendedNegotiations[i]
						.getAbstractSyntax(), extendedNegotiations[i].getData());
				userInfo.addSubItem(negotiationItem);
			}
		}

		// The asynchronous operations sub-item is sent only when either limit differs from 1:
		// limits 1 and 1 omit it, 1 and 3 add it.
		if (acknowledge.getMaxOperationsInvoked() != 1 || acknowledge.getMaxOperationsPerformed() != 1) {

			AsyncOperations asyncOperations = new AsyncOperations();
			asyncOperations.setMaxOperationsInvoked(acknowledge.getMaxOperationsInvoked());
			asyncOperations.setMaxOperationsPerformed(acknowledge.getMaxOperationsPerformed());
			userInfo.addSubItem(asyncOperations);
		}

		// 68 = 2 protocol version + 2 reserved + 16 called title + 16 calling title + 32 reserved
		// bytes.
		pduLength = 68; // protocol version, reserved field, titles and reserved bytes

		pduLength += applicationContext.getLength();
		for (int i = 0; i < presentationContexts.size(); i++) {
			pduLength += ( (AcknowledgePresentationContextItem) presentationContexts.elementAt(i)).getLength();
		}
		// The 6-byte PDU header is not counted here; getEncodedLength adds it.
		pduLength += userInfo.encodedLength();
	}

	public Acknowledge getAcknowledge() {
		return acknowledge;
	}

	private void buildAcknowledge() throws IllegalValueException {
		acknowledge = new Acknowledge();
		acknowledge.setCalledTitle(calledTitle);
		acknowledge.setCallingTitle(callingTitle);
		Vector subitems = userInfo.getSubItems();

		// presentationContexts
		for (int i = 0; i < presentationContexts.size(); i++) {
			// Result 0 means accepted, and only then is the transfer syntax asked for; any other
			// result stores the fixed value 0x2001 in its place.
			AcknowledgePresentationContextItem ic = (AcknowledgePresentationContextItem) presentationContexts.elementAt(i);
			// accepted is 0
			if (ic.getResult() == 0) {
				acknowledge.addPresentationContext(ic.getContextId(), ic.getResult(), ic.getTransferSyntax()
						.getConstant());
			}
			else
				acknowledge.addPresentationContext(ic.getContextId(), ic.getResult(), 0x2001);
		}
		// Negotiations are gathered in the order read and copied to an array afterwards, so
		// setExtendedNegotiations receives an empty array when none arrived.
		Vector negotiationList = new Vector();
		// userInfo
		for (int i = 0; i < subitems.size(); i++) {
			// Each sub-item is matched by class and copied to the matching setter; a repeated type
			// overwrites the earlier value, except negotiations, which accumulate.
			PduItem curItem = (PduItem) subitems.elementAt(i);
			if (curItem instanceof ImplementationClassUid) {
				acknowledge.setImplementationClassUID(((ImplementationClassUid) curItem).getUid());
			}
			else if (curItem instanceof ImplementationVersionNameItem) {
				acknowledge.setImplementationVersionName(((ImplementationVersionNameItem) curItem).getVersionName());
			}
			else if (curItem instanceof MaxPduLengthItem) {
				acknowledge.setMaxPduSize(((MaxPduLengthItem) curItem).getMaxPduLength());
			}
			else if (curItem instanceof RoleSelection) {
				RoleSelection roleSelection = (RoleSelection) curItem;
				acknowledge.setScuScpRoleSelection(roleSelection.getAbstractSyntax().getConstant(), roleSelection
						.getScuRole(), roleSelection.getScpRole());
			}

			else if (curItem instanceof AsyncOperations) {
				AsyncOperations asyncOperations = (AsyncOperations) curItem;
				acknowledge.setMaxOperationsInvoked(asyncOperations.getMaxOperationsInvoked());
				acknowledge.setMaxOperationsPerformed(asyncOperations.getMaxOperationsPerformed());
			}
			else if (curItem instanceof ExtendedNegotiationItem) {
				ExtendedNegotiationItem negotiationItem = (ExtendedNegotiationItem) curItem;
				ExtendedNegotiation negotiation = new ExtendedNegotiation();
				negotiation.setAbstractSyntax(negotiationItem.getAbstractSyntax());
				negotiation.setData(negotiationItem.getData());
				negotiationList.add(negotiation);
			}
		}
		ExtendedNegotiation[] extendedNegotiations = new ExtendedNegotiation[negotiationList.size()];
		for (int i = 0; i < negotiationList.size(); i++) {
			extendedNegotiations[i] = (ExtendedNegotiation) negotiationList.elementAt(i);
		}
		acknowledge.setExtendedNegotiations(extendedNegotiations);
	}

	/**
	 * Adds the type byte, reserved byte and 4-byte length field: a pduLength of 200 gives 206
	 * bytes.
	 */
	public int getEncodedLength() {
		return pduLength + 6;
	}

	public Vector getPresentationContexts() {
		return presentationContexts;
	}

	/**
	 * writes an associate accept pdu to the stream.
	 */
	public void write(OutputStream out) throws IOException, IllegalValueException {

		// initialise streams
		DataOutputStream dataOut = new DataOutputStream(out);

		// write pdu type
		out.write(pduType);
		// confusing, but there is a reserved byte of 00h between the pdu-type
		// and the lengthfield
		out.write(0);
		// The length field excludes those 6 header bytes, so it equals pduLength.
		dataOut.writeInt(getEncodedLength() - 6);

		dataOut.writeChar(0x01); // protocol version, a constant
		dataOut.writeChar(0x00); // reserved field, a constant

		// Each title is written as raw bytes and padded with spaces to 16: a 10-character title
		// gets 6 spaces.
		out.write(calledTitle.getBytes());
		for (int i = 0; i < 16 - calledTitle.length(); i++) {
			out.write(32); // fill rest with spaces
		}
		out.write(callingTitle.getBytes());
		for (int i = 0; i < 16 - callingTitle.length(); i++) {
			out.write(32); // fill rest with spaces
		}

		byte[] legacy = new byte[32]; // reserved field
		out.write(legacy);

		applicationContext.write(dataOut); // write application context item

		for (int i = 0; i < presentationContexts.size(); i++) { // write presentation context
			// items
			( (AcknowledgePresentationContextItem) presentationContexts.elementAt(i)).write(dataOut);
		}

		userInfo.write(dataOut);
	}

	/**
	 * reads an associate accept from inputstream and parses info fields
	 */
	public void read(InputStream in) throws IOException, IllegalValueException, UnknownUIDException {

		// The pushback stream lets the loop peek an item type byte and put it back, because each
		// item's own read checks the type.
		PushbackInputStream pushback = new PushbackInputStream(in); // read-ahead inputstream
		DataInputStream dataIn = new DataInputStream(pushback);

		// check pdu type
		if (dataIn.read() != pduType) {
			throw new IllegalValueException("PDU-type field of Associate Acknowledge PDU not " + pduType);
		}

		dataIn.read(); // read throwaway reserved byte;

		// Every step below subtracts what it consumes, and the loop stops once this reaches zero
		// or below.
		pduLength = dataIn.readInt(); // read total pdu-length

		protocolVersion = dataIn.readChar(); // read protocol version

		pduLength -= 2;

		// 66 = 2 reserved + 16 called title + 16 calling title + 32 reserved; these bytes are
		// discarded, not parsed.
		byte[] junk = new byte[66];

		dataIn.readFully(junk); // read away reserved field, calledtitle, callingtitle
		// and reserved field
		pduLength -= 66;

		// read application context
		ApplicationContextItem current = new ApplicationContextItem();
		pduLength -= current.read(dataIn);

		// second, larger pdu loop : contents of the message
		while (pduLength > 0) {

			// A negative value means the stream ended before pduLength was used up.
			int itemType = dataIn.read();

			if (itemType == 0x21) { // if presentationContextItem type
				pushback.unread(0x21);
				currentPresentationContext = new AcknowledgePresentationContextItem();
				pduLength -= (currentPresentationContext.read(dataIn));
				presentationContexts.addElement(currentPresentationContext);
			}

			else if (itemType == 0x50) { // if userinformationItem type
				pushback.unread(0x50);
				userInfo = new UserInformationItem();
				// userInfo.read gets the PushbackInputStream because it also peeks sub-item types;
				// a second 50h item would replace the first.
				pduLength -= userInfo.read(pushback);
			}

			else if (itemType < 0) {
				throw new EOFException("end of stream inside Associate Acknowledge PDU");
			}

			else { // unknown item: read its header and skip its data
				// The type byte is already consumed, so 4 header bytes plus the stated length are
				// subtracted: an item of length 10 takes 14.
				dataIn.read(); // reserved
				int itemLength = dataIn.readChar();
				dataIn.skipBytes(itemLength);
				pduLength -= itemLength + 4;
			}
		} // while loop

		buildAcknowledge();
	}
}
