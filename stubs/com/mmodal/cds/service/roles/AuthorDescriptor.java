/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.service.roles;

import com.mmodal.cds.ObjectId;

public class AuthorDescriptor
{
	private String mDescription;
	private String mExternalId;
	private ObjectId mObjectId;

	public AuthorDescriptor()
	{
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String value)
	{
		mDescription = value;
	}

	public String getExternalId()
	{
		return mExternalId;
	}

	public void setExternalId(String value)
	{
		mExternalId = value;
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
