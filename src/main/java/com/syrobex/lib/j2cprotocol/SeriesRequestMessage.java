/*
 * Carries one series UID string as message code 1, encoded and sized through the base class string
 * helpers. createAnswerMessage always throws here, so a server-side subclass has to override it to
 * produce a reply. validateMessage checks the current state against ESTABLISHING_REQUEST.
 */
package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SeriesRequestMessage extends Message implements AnswerableMessage {

	private String mSeriesUid = "";

	public SeriesRequestMessage() { }

	public SeriesRequestMessage(String seriesUid) {
		setSeriesUid(seriesUid);
	}

	@Override
	public Message createAnswerMessage(final Association association) throws J2cProtocolException {
		throw new J2cProtocolException(this.getClass().getName() + " must be sub-classed on the server side");
	}

	public void setSeriesUid(String seriesID) { mSeriesUid = seriesID; }

	public String getSeriesUid() { return mSeriesUid; }

	@Override
	public void read(DataInputStream in) throws IOException, J2cProtocolException {
		setSeriesUid(readString(in));
	}

	@Override
	public void write(DataOutputStream out) throws IOException, J2cProtocolException {
		writeString(out, getSeriesUid());
	}

	@Override
	public int getLength() {
		// The same helper family as write, so the reported length matches the encoded UID.
		return writeStringLength(getSeriesUid());
	}

	@Override
	public int getCode() {
		return 1;
	}

	@Override
	public void validateMessage(final State currentState) throws J2cProtocolException {
		validateMessage(currentState, State.ESTABLISHING_REQUEST);
	}
}
