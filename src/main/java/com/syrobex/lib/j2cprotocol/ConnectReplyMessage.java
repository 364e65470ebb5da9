/*
 * The server's answer to a connect request, under message code 28952. It carries a protocol
 * version (major 0, minor 1 unless read from the stream) and a maximum buffer length. Receiving it
 * checks version compatibility and then sets up the association's buffers with that length.
 * Sending it only sets up the buffers, so both ends size their buffers from the same value.
 */
package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ConnectReplyMessage extends Message implements AnswerableMessage
{
	private int mMajorVersion = 0;
	private int mMinorVersion = 1;
	private int mMaximumBufferLength = 0;

	public ConnectReplyMessage()
	{
		// empty constructor needed for allocation
	}

	public ConnectReplyMessage(int maximumBufferLength)
	{
		setMaximumBufferLength(maximumBufferLength);
	}

	/**
	 * No answer is built here; a client-side subclass must override this method.
	 */
	@Override
	public Message createAnswerMessage(Association association) throws J2cProtocolException
	{
		throw new J2cProtocolException("ConnectReplyMessage must be sub-classed on the client side");
	}

	private void initializeAssociationBuffer(Association association)
	{
		association.setupBuffers(getMaximumBufferLength());
	}

	@Override
	public final void updateAssociationOnInput(Association association) throws J2cProtocolException
	{
		association.checkVersionCompatibility(getMajorVersionNumber(), getMinorVersionNumber());
		initializeAssociationBuffer(association);
	}

	@Override
	public final void updateAssociationOnOutput(Association association) throws J2cProtocolException
	{
		initializeAssociationBuffer(association);
	}

	public int getMajorVersionNumber()
	{
		return mMajorVersion;
	}

	public int getMinorVersionNumber()
	{
		return mMinorVersion;
	}

	public int getMaximumBufferLength()
	{
		return mMaximumBufferLength;
	}

	public void setMaximumBufferLength(int maximumBufferLength)
	{
		mMaximumBufferLength = maximumBufferLength;
	}

    @Override
	public void read(DataInputStream inputStream) throws IOException, J2cProtocolException
    {
    	// The versions travel as signed 16-bit shorts and the buffer length as a 4-byte int, 8
    	// bytes in all as getLength reports.
    	mMajorVersion = inputStream.readShort();
    	mMinorVersion = inputStream.readShort();
    	setMaximumBufferLength(inputStream.readInt());
	}

    @Override
	public void write(DataOutputStream outputStream) throws IOException, J2cProtocolException
	{
	    outputStream.writeShort(mMajorVersion);
	    outputStream.writeShort(mMinorVersion);
	    outputStream.writeInt(getMaximumBufferLength());
	}

	@Override
	public int getLength()
	{
		return 8;
	}

	@Override
	public int getCode()
	{
		return 28952;
	}

	@Override
	public void validateMessage(State currentState) throws J2cProtocolException
	{
		// Passes ESTABLISHING_CONNECTION to the inherited two-argument check.
		validateMessage(currentState, State.ESTABLISHING_CONNECTION);
	}
}
