/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds;

public class EntityName
{
	private EntityNamePart[] mEntityNamePart;

	public EntityName()
	{
	}

	public EntityNamePart[] getEntityNamePart()
	{
		return mEntityNamePart;
	}

	public void setEntityNamePart(EntityNamePart[] value)
	{
		mEntityNamePart = value;
	}

	public EntityNamePart getEntityNamePart(int index)
	{
		return mEntityNamePart[index];
	}
}
