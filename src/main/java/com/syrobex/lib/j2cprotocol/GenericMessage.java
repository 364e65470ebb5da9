/*
 * An abstract message made of an ordered list of strings that subclasses hold through addString,
 * getString and getNumberOfStrings. Write sends each string and then an empty string; read adds
 * strings until it meets that empty one, so an empty element cannot travel inside the list.
 * getLength counts the same strings plus the terminator, so it matches what write produces.
 */
package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Contains a list of strings.
 *
 */
public abstract class GenericMessage extends Message
{

	public GenericMessage()
	{
		super();
	}

	public abstract void addString(String string);

	public abstract String getString(int index);

	public abstract int getNumberOfStrings();

	@Override
	public void read(DataInputStream inputStream) throws IOException, J2cProtocolException
	{
		while (true)
		{
			String nextString = Message.readString(inputStream);
			if (nextString.length() == 0)
			{
				return;
			}

			try
			{
				addString(nextString);
			}
			catch (IllegalArgumentException e)
			{
				J2cProtocolException protocolException = new J2cProtocolException(e.toString());
				protocolException.setStackTrace(e.getStackTrace());
				throw protocolException;
			}
		}
	}

	@Override
	public void write(DataOutputStream outputStream) throws IOException, J2cProtocolException
	{
		int numberOfStrings = getNumberOfStrings();
		for (int i = 0; i < numberOfStrings; i++)
		{
			Message.writeString(outputStream, getString(i));
		}
		Message.writeString(outputStream, "");
	}

	@Override
	public int getLength()
	{
		// Length of the terminating empty string
		int returnLength = 2;
		int numberOfStrings = getNumberOfStrings();
		for (int i = 0; i < numberOfStrings; i++)
		{
			returnLength += Message.writeStringLength(getString(i));
		}
		return returnLength;
	}

		@Override
		public String toString()
		{
			int numberOfStrings = getNumberOfStrings();

		StringBuffer returnString = new StringBuffer();
		returnString.append(this.getClass().getName());
		returnString.append(" (");
		returnString.append(numberOfStrings);
		returnString.append(" elements)");

		// Each element goes on its own indented line after the header; for example "(2 elements)"
		// is followed by two such lines.
		for (int i = 0; i < numberOfStrings; i++)
		{
			returnString.append("\n " + "  " + getString(i));
		}
		return returnString.toString();
	}
}
