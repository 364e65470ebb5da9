/*
 * Carries a compressed bitmap tagged with a SOP instance UID and an overlay number, under message
 * code 18. On the wire the two tags come first as formatted parameter strings ended by an empty
 * string, then an int byte count, then the bitmap bytes, and read and write use that same order.
 * getParameters builds the map that writeParameters and getLength format, and readParameters
 * parses it back, checking both keys before it sets the fields. mParameterStringLength caches the
 * byte size of the parameter section so getLength does not have to format the map again.
 */
package com.syrobex.lib.j2cprotocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BitmapOverlayMessage extends Message
{
	private static final String SOP_INSTANCE_UID_KEY = "SopInstanceUid";
	private static final String OVERLAY_NUMBER_KEY = "OverlayNumber";
	private String mSopInstanceUid = "";
	private int mOverlayNumber = -1;
	private byte[] mCompressedBitmap = new byte[0];
	/**
	 * -1 means not yet computed. getLength fills it lazily, and read and write overwrite it with
	 * the size of the strings they just handled. The setters do not touch it, so once set it is
	 * reused until the next read or write.
	 */
	private int mParameterStringLength = -1;

	public BitmapOverlayMessage()
	{
		// Empty constructor needed for allocation on read.
	}

	public BitmapOverlayMessage(String sopInstanceUid, int overlayNumber, byte[] compressedBitmap)
	{
		super();

		mSopInstanceUid = sopInstanceUid;
		mOverlayNumber = overlayNumber;
		mCompressedBitmap = compressedBitmap;
	}

	@Override
	public int getCode()
	{
		return 18;
	}

	@Override
	public int getLength()
	{
		if (mParameterStringLength < 0)
		{
			mParameterStringLength = computeParameterStringLength(MessageUtilities.formatParameterMap(getParameters()));
		}
		// Parameter strings, bitmap size as an int, then the bitmap bytes
		return mParameterStringLength + 4 + mCompressedBitmap.length;
	}

	/**
	 * Adds up the encoded size of each parameter string, then adds 2 for the empty string that
	 * ends the list, matching the terminator that writeParameters writes.
	 */
	private static int computeParameterStringLength(List<String> parameterStrings)
	{
		int length = 0;
		for (String parameterString : parameterStrings)
		{
			length += Message.writeStringLength(parameterString);
		}
		// Length of last string
		length += 2;

		return length;
	}

	@Override
	public void read(DataInputStream inputStream) throws IOException, J2cProtocolException
	{
		readParameters(inputStream);
		int compressedBitmapSize = inputStream.readInt();
		// A negative count is turned into a protocol error here, before any bytes are read.
		if (compressedBitmapSize < 0)
		{
			throw new J2cProtocolException("Invalid compressed bitmap size in BitmapOverlayMessage: " + compressedBitmapSize);
		}
		mCompressedBitmap = readBytes(inputStream, compressedBitmapSize);
	}

	/**
	 * Reads exactly size bytes in chunks of up to 8192, looping because one read may return fewer
	 * bytes than asked; reaching the end of the stream first throws EOFException. The starting
	 * capacity is capped at the chunk size so a large declared size does not allocate everything
	 * up front. For size 20000 with full reads the loop takes 8192, 8192, then 3616 bytes; size 0
	 * returns an empty array without reading.
	 */
	private static byte[] readBytes(DataInputStream inputStream, int size) throws IOException
	{
		final int chunkSize = 8192;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(Math.min(size, chunkSize));
		byte[] buffer = new byte[chunkSize];
		int remaining = size;
		while (remaining > 0)
		{
			int count = inputStream.read(buffer, 0, Math.min(buffer.length, remaining));
			if (count < 0)
			{
				throw new EOFException();
			}
			outputStream.write(buffer, 0, count);
			remaining -= count;
		}
		return outputStream.toByteArray();
	}

	private void readParameters(DataInputStream inputStream) throws IOException, J2cProtocolException
	{
		List<String> stringParameters = new ArrayList<String>();
		while (true)
		{
			String nextParameterString = readString(inputStream);
			// The empty string ends the parameter list; only then are the collected strings
			// parsed, so the tags are set once every string is in.
			if (nextParameterString.isEmpty())
			{
				Map<String, String> parameterMap = MessageUtilities.parseParameterMap(stringParameters);
				// Checking comes before the lookups, so a missing key fails here as a protocol
				// error instead of a null being passed on to the setters.
				validateParameters(parameterMap);
				setSopInstanceUid(parameterMap.get(SOP_INSTANCE_UID_KEY));
				setOverlayNumber(MessageUtilities.parseInteger(parameterMap.get(OVERLAY_NUMBER_KEY)));
				mParameterStringLength = computeParameterStringLength(stringParameters);
				return;
			}
			else
			{
				stringParameters.add(nextParameterString);
			}
		}
	}

	private void validateParameters(Map<String, String> parameterMap) throws J2cProtocolException
	{
		if (parameterMap.get(SOP_INSTANCE_UID_KEY) == null || parameterMap.get(OVERLAY_NUMBER_KEY) == null)
		{
			throw new J2cProtocolException("Sop instance Uid or overlay number missing from BitmapOverlayMessage");
		}
	}

	@Override
	public void write(DataOutputStream outputStream) throws IOException, J2cProtocolException
	{
		// Parameters, then count, then bytes: this order must match read.
		writeParameters(outputStream);
		outputStream.writeInt(mCompressedBitmap.length);
		outputStream.write(mCompressedBitmap, 0, mCompressedBitmap.length);
	}

	private void writeParameters(DataOutputStream outputStream) throws IOException, J2cProtocolException
	{
		List<String> parameterStrings = MessageUtilities.formatParameterMap(getParameters());
		for (String nextString : parameterStrings)
		{
			writeString(outputStream, nextString);
		}
		// Empty terminator that readParameters stops on.
		writeString(outputStream, "");

		mParameterStringLength = computeParameterStringLength(parameterStrings);
	}

	private Map<String, String> getParameters()
	{
		// LinkedHashMap keeps SopInstanceUid before OverlayNumber, so the iteration order handed
		// to formatParameterMap is fixed and getLength measures the same strings that write sends.
		Map<String, String> messageParameters = new LinkedHashMap<String, String>();
		messageParameters.put(SOP_INSTANCE_UID_KEY, getSopInstanceUid());
		messageParameters.put(OVERLAY_NUMBER_KEY, Integer.toString(getOverlayNumber()));
		return messageParameters;
	}

	public String getSopInstanceUid()
	{
		return mSopInstanceUid;
	}

	public void setSopInstanceUid(String sopInstanceUid)
	{
		mSopInstanceUid = sopInstanceUid;
	}

	public int getOverlayNumber()
	{
		return mOverlayNumber;
	}

	public void setOverlayNumber(int overlayNumber)
	{
		mOverlayNumber = overlayNumber;
	}

	public byte[] getCompressedBitmap()
	{
		return mCompressedBitmap;
	}

	public void setCompressedBitmap(byte[] compressedBitmap)
	{
		mCompressedBitmap = compressedBitmap;
	}
}
