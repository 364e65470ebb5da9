/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.interactive;

public class AsyncResultAlternative
{
	private String mDetail;
	private String mText;

	public AsyncResultAlternative()
	{
	}

	public String getDetail()
	{
		return mDetail;
	}

	public void setDetail(String value)
	{
		mDetail = value;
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
