/*
 * An abstract message carrying an image index and an ordered list of strings; subclasses supply
 * the storage through addString, getString and getNumberOfStrings. The wire form is an int index,
 * each string in turn, then an empty string as terminator, and getLength adds up the same pieces
 * that write sends. Because the empty string marks the end, an empty element would be read back as
 * the end of the list.
 */
package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Contains a list of strings, tagged with an image index.
 *
 */
public abstract class GenericImageMessage extends ImageMessage
{

	public GenericImageMessage()
	{
		super();
	}

	public abstract void addString(String string);

	public abstract String getString(int index);

	public abstract int getNumberOfStrings();

	@Override
	public void read(DataInputStream inputStream) throws IOException, J2cProtocolException
	{
		setImageIndex(inputStream.readInt());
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
		outputStream.writeInt(getImageIndex());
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
		// Image index int plus the terminating empty string
		int returnLength = 6;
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
		returnString.append(" (image ");
		returnString.append(getImageIndex());
		returnString.append(", ");
		returnString.append(numberOfStrings);
		returnString.append(" elements)");

		for (int i = 0; i < numberOfStrings; i++)
		{
			// For image 3 with two strings this gives the class name, " (image 3, 2 elements)",
			// then each string on its own indented line.
			returnString.append("\n " + "  " + getString(i));
		}
		return returnString.toString();
	}
}
