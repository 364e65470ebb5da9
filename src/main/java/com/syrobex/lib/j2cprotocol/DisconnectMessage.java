/*
 * Ends an association, under code 10, carrying a 16-bit status and a description string; it is
 * accepted in any state. Sending or receiving it stops servicing the association, except that a
 * received status of 4 raises a version exception instead.
 */
package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DisconnectMessage extends Message
{
	private int mStatus = 0;
	private String mDescription = "";

	public DisconnectMessage()
	{
		// empty constructor needed for allocation
	}

	public DisconnectMessage(int status, String description)
	{
		setStatus(status);
		setDescription(description);
	}

	public void setDescription(String description)
	{
		mDescription = description;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setStatus(int status)
	{
		mStatus = status;
	}

	public int getStatus()
	{
		return mStatus;
	}

    @Override
	public void read(DataInputStream inputStream) throws IOException, J2cProtocolException
	{
		// The status is read unsigned but written with writeShort, which keeps only the low 16
		// bits: -1 comes back as 65535 and 70000 as 4464.
		setStatus(inputStream.readUnsignedShort());
	    setDescription(readString(inputStream));
	}

    @Override
	public void write(DataOutputStream outputStream) throws IOException, J2cProtocolException
	{
	    outputStream.writeShort(getStatus());
	    writeString(outputStream, getDescription());
	}

	@Override
	public int getLength()
	{
		return 2 + writeStringLength(getDescription());
	}

	@Override
	public int getCode()
	{
		return 10;
	}

	@Override
	public void validateMessage(State currentState) throws J2cProtocolException
	{
		// disconnect message is valid in any state
	}

	@Override
	public final void updateAssociationOnInput(Association association) throws J2cProtocolException
	{
		association.recordDisconnectMessage(this);
		// if we got a disconnect message, we disconnected for a reason
		final int lastVersionStatusCode = 4;
		if (getStatus() == lastVersionStatusCode)
		{
			throw new J2cProtocolVersionException(getDescription());
		}
		association.stopServicing();
	}

	@Override
	public final void updateAssociationOnOutput(Association association) throws J2cProtocolException
	{
		association.stopServicing();
	}
}
