/*
 * The client's first message, under code 28951: a client id string, the client address, and a
 * protocol version as two shorts. The client id string packs extra data: the id itself on the
 * first line, then one line per formatted parameter for username, session id and three capability
 * flags, joined by newlines. getClientIdString builds this string for both write and getLength,
 * and parseClientId unpacks it on read. Receiving the message only checks version compatibility.
 * The answer is a ConnectReplyMessage offering a buffer length of 20 * 1024 = 20480.
 */
package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConnectRequestMessage extends Message implements AnswerableMessage
{
	private static final String	CLIENT_ID_LINE_SEPARATOR = "\n";
	private static final String	USER_NAME_KEY = "Username";
	private static final String SESSION_ID_KEY = "SessionID";
	private static final String ACTIVE_IMAGE_KEY = "ActiveImagesOrdered";
	private static final String DICOM_OVERLAY_KEY = "DicomOverlaySupported";
	private static final String JPEG_KEY = "JpegSupported";
	/**
	 * These defaults apply when a peer's message leaves out a capability key, and they remain on
	 * an instance made with the no-arg constructor. The four-argument constructor instead sets all
	 * three flags true.
	 */
	private static final boolean ACTIVE_IMAGES_ORDERED_DEFAULT = false;
	private static final boolean DICOM_OVERLAY_SUPPORTED_DEFAULT = false;
	private static final boolean JPEG_SUPPORTED_DEFAULT = false;

	private String mClientId = "";
	private String mClientAddress = "";
	private int mMajorVersion = 0;
	private int mMinorVersion = 1;
	private String mUsername = "";
	private String mSessionId = "";
	private boolean mActiveImagesOrdered = ACTIVE_IMAGES_ORDERED_DEFAULT;
	private boolean mDicomOverlaySupported = DICOM_OVERLAY_SUPPORTED_DEFAULT;
	private boolean mJpegSupported = JPEG_SUPPORTED_DEFAULT;

	public ConnectRequestMessage()
	{
		// empty constructor needed for allocation
	}

	public ConnectRequestMessage(
		String clientId,
		String username,
		String clientSessionId,
		String clientAddress)
	{
		setClientId(clientId);
		setUsername(username);
		setSessionId(clientSessionId);
		setClientAddress(clientAddress);
		setActiveImagesOrdered(true);
		setDicomOverlaySupported(true);
		setJpegSupported(true);
	}

	public void setClientId(String clientId)
	{
		mClientId = clientId;
	}

	public String getClientId()
	{
		return mClientId;
	}

	public void setClientAddress(String clientAddress)
	{
		mClientAddress = clientAddress;
	}

	public void setUsername(String username)
	{
		mUsername = username;
	}

	public void setSessionId(String clientSessionId)
	{
		mSessionId = clientSessionId;
	}

	public String getClientAddress()
	{
		return mClientAddress;
	}

	public int getMajorVersionNumber()
	{
		return mMajorVersion;
	}

	public int getMinorVersionNumber()
	{
		return mMinorVersion;
	}

	public String getUsername()
	{
		return mUsername;
	}

	public String getSessionId()
	{
		return mSessionId;
	}

	@Override
	public final void updateAssociationOnInput(Association association) throws J2cProtocolException
	{
		// Only the version is checked on input; buffer setup happens when the ConnectReplyMessage
		// is handled.
		association.checkVersionCompatibility(getMajorVersionNumber(), getMinorVersionNumber());
	}

	@Override
	public Message createAnswerMessage(Association association) throws J2cProtocolException
	{
		return new ConnectReplyMessage(20 * 1024);
	}

	@Override
	public void read(DataInputStream inputStream) throws IOException, J2cProtocolException
	{
		parseClientId(readString(inputStream));
		setClientAddress(readString(inputStream));
		// The versions are read as signed shorts, matching writeShort in write.
		mMajorVersion = inputStream.readShort();
		mMinorVersion = inputStream.readShort();
	}

	/**
	 * Splits on newlines, takes the first piece as the client id, and passes the whole array, id
	 * line included, to parseParameterMap. Username and session id change only when their keys are
	 * present, while each flag is reset from its key with its false default passed to
	 * parseBoolean.
	 */
	private void parseClientId(String clientIdString)
	{
		String[] values = clientIdString.split(CLIENT_ID_LINE_SEPARATOR);
		// String.split drops trailing empty pieces, so an input made only of newlines, such as
		// "\n\n", yields no pieces and leaves every field unchanged. An empty input yields one
		// empty piece and sets the client id to empty.
		if (values.length < 1)
		{
			return;
		}

		setClientId(values[0]);
		Map<String, String> parameterMap = MessageUtilities.parseParameterMap(Arrays.asList(values));

		if (parameterMap.containsKey(USER_NAME_KEY))
		{
			setUsername(parameterMap.get(USER_NAME_KEY));
		}

		if (parameterMap.containsKey(SESSION_ID_KEY))
		{
			setSessionId(parameterMap.get(SESSION_ID_KEY));
		}

		setActiveImagesOrdered(
			MessageUtilities.parseBoolean(
				parameterMap.get(ACTIVE_IMAGE_KEY), ACTIVE_IMAGES_ORDERED_DEFAULT));

		setDicomOverlaySupported(
			MessageUtilities.parseBoolean(
				parameterMap.get(DICOM_OVERLAY_KEY), DICOM_OVERLAY_SUPPORTED_DEFAULT));

		setJpegSupported(
			MessageUtilities.parseBoolean(
				parameterMap.get(JPEG_KEY), JPEG_SUPPORTED_DEFAULT));
	}

	@Override
	public void write(DataOutputStream outputStream) throws IOException, J2cProtocolException
	{
	    writeString(outputStream, getClientIdString());
	    writeString(outputStream, getClientAddress());
	    outputStream.writeShort(mMajorVersion);
	    outputStream.writeShort(mMinorVersion);
	}

	/**
	 * Rebuilt on every call, so getLength and write each format the current fields; they agree as
	 * long as nothing changes between the two calls. For client id "c" the result is "c" followed
	 * by one newline-prefixed line each for Username, SessionID, ActiveImagesOrdered,
	 * DicomOverlaySupported and JpegSupported, in that order.
	 */
	private String getClientIdString()
	{
		StringBuffer returnString = new StringBuffer();
		returnString.append(getClientId());
		List<String> formatParameterMap = MessageUtilities.formatParameterMap(getClientParameters());

		for (String keyParameter : formatParameterMap)
		{
			returnString.append(CLIENT_ID_LINE_SEPARATOR + keyParameter);
		}
		return returnString.toString();
	}

	public Map<String, String> getClientParameters()
	{
		// The insertion order of this LinkedHashMap fixes the order in which formatParameterMap
		// sees the keys, and so the line order of the client id string.
		Map<String, String> parameterMap = new LinkedHashMap<String, String>();
		parameterMap.put(USER_NAME_KEY, getUsername());
		parameterMap.put(SESSION_ID_KEY, getSessionId());

		parameterMap.put(ACTIVE_IMAGE_KEY, Boolean.toString(areActiveImagesOrdered()));
		parameterMap.put(DICOM_OVERLAY_KEY, Boolean.toString(isDicomOverlaySupported()));
		parameterMap.put(JPEG_KEY, Boolean.toString(isJpegSupported()));
		return parameterMap;
	}

	@Override
	public int getLength()
	{
		// The trailing 4 covers the two version shorts.
		return writeStringLength(getClientIdString()) + writeStringLength(getClientAddress()) + 4;
	}

	@Override
	public int getCode()
	{
		return 28951;
	}

	@Override
	public void validateMessage(State currentState) throws J2cProtocolException
	{
		validateMessage(currentState, State.ESTABLISHING_CONNECTION);
	}

	public boolean areActiveImagesOrdered()
	{
		return mActiveImagesOrdered;
	}

	public void setActiveImagesOrdered(boolean activeImagesOrdered)
	{
		mActiveImagesOrdered = activeImagesOrdered;
	}

	public boolean isDicomOverlaySupported()
	{
		return mDicomOverlaySupported;
	}

	public void setDicomOverlaySupported(boolean dicomOverlaySupported)
	{
		mDicomOverlaySupported = dicomOverlaySupported;
	}

	public boolean isJpegSupported()
	{
		return mJpegSupported;
	}

	public void setJpegSupported(boolean jpegSupported)
	{
		mJpegSupported = jpegSupported;
	}
}
