/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.service.vocab;

public class CodedValue
{
	private String mCode;
	private String mCodeSystem;
	private String mDisplayName;

	public CodedValue()
	{
	}

	public CodedValue(String pCode, String pCodeSystem, String pDisplayName)
	{
		mCode = pCode;
		mCodeSystem = pCodeSystem;
		mDisplayName = pDisplayName;
	}

	public String getCode()
	{
		return mCode;
	}

	public void setCode(String value)
	{
		mCode = value;
	}

	public String getCodeSystem()
	{
		return mCodeSystem;
	}

	public void setCodeSystem(String value)
	{
		mCodeSystem = value;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}

	public void setDisplayName(String value)
	{
		mDisplayName = value;
	}

}
