/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.service.doc;

import com.mmodal.cds.ObjectId;

public class CdsDocument
{
	private String mContent;
	private ObjectId mObjectId;

	public CdsDocument()
	{
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent(String value)
	{
		mContent = value;
	}

	public ObjectId getObjectId()
	{
		return mObjectId;
	}

	public void setObjectId(ObjectId value)
	{
		mObjectId = value;
	}

}
