/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds;

public class EntityNamePart
{
	private String mType;
	private String mQualifier;
	private String mText;

	public EntityNamePart()
	{
	}

	public EntityNamePart(String pType, String pQualifier, String pText)
	{
		mType = pType;
		mQualifier = pQualifier;
		mText = pText;
	}

	public String getType()
	{
		return mType;
	}

	public void setType(String value)
	{
		mType = value;
	}

	public String getQualifier()
	{
		return mQualifier;
	}

	public void setQualifier(String value)
	{
		mQualifier = value;
	}

	public String getText()
	{
		return mText;
	}

	public void setText(String value)
	{
		mText = value;
	}

}
