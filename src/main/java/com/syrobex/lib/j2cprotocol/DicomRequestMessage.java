/*
 * A request for a DICOM object identified by series and SOP instance UIDs, under message code 16.
 * The UIDs are stored as entries of the inherited map, along with an optional TestMessage flag.
 * The server side must subclass it to build the answer.
 */
package com.syrobex.lib.j2cprotocol;

public class DicomRequestMessage extends MapMessage implements AnswerableMessage
{
	private static final String SERIES_INSTANCE_UID_KEY = "SeriesInstanceUid";
	private static final String SOP_INSTANCE_UID_KEY = "SopInstanceUid";
	private static final String TEST_MESSAGE = "TestMessage";

	public DicomRequestMessage()
	{
		// Empty constructor needed for allocation.
	}

	public DicomRequestMessage(String seriesInstanceUid, String sopInstanceUid)
	{
		setSeriesInstanceUid(seriesInstanceUid);
		setSopInstanceUid(sopInstanceUid);
	}

	@Override
	public Message createAnswerMessage(Association currentAssociation) throws J2cProtocolException
	{
		throw new J2cProtocolException(this.getClass().getName() + " must be sub-classed on the server side");
	}

	@Override
	public int getCode()
	{
		return 16;
	}

	public void setSeriesInstanceUid(String seriesInstanceUid)
	{
		addEntry(SERIES_INSTANCE_UID_KEY, seriesInstanceUid);
	}

	public void setSopInstanceUid(String sopInstanceUid)
	{
		addEntry(SOP_INSTANCE_UID_KEY, sopInstanceUid);
	}

	public void setTestMessage(boolean isTestMessage)
	{
		addEntry(TEST_MESSAGE, Boolean.toString(isTestMessage));
	}

	public String getSeriesInstanceUid()
	{
		return getValue(SERIES_INSTANCE_UID_KEY);
	}

	public String getSopInstanceUid()
	{
		return getValue(SOP_INSTANCE_UID_KEY);
	}

	/**
	 * A missing entry counts as false. Otherwise Boolean.valueOf gives true only for "true" in any
	 * letter case, so any other text also reads as false.
	 */
	public boolean isTestMessage()
	{
		String value = getValue(TEST_MESSAGE);
		if (value == null)
		{
			return false;
		}
		else
		{
			return Boolean.valueOf(value);
		}
	}

	@Override
	public void validateMessage(State currentState) throws J2cProtocolException
	{
		validateMessage(currentState, State.ESTABLISHING_REQUEST);
	}
}
