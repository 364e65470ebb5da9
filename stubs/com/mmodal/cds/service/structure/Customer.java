/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.service.structure;

import com.mmodal.cds.ObjectId;

public class Customer
{
	private ObjectId mObjectId;

	public Customer()
	{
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
