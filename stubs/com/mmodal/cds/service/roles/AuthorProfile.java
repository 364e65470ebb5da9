/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.service.roles;

import com.mmodal.cds.ObjectId;
import com.mmodal.cds.EntityName;

public class AuthorProfile
{
	private String mExternalId;
	private EntityName mName;
	private ObjectId mObjectId;

	public AuthorProfile()
	{
	}

	public String getExternalId()
	{
		return mExternalId;
	}

	public void setExternalId(String value)
	{
		mExternalId = value;
	}

	public EntityName getName()
	{
		return mName;
	}

	public void setName(EntityName value)
	{
		mName = value;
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
