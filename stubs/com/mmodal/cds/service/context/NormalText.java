/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.service.context;

import com.mmodal.cds.ObjectId;

public class NormalText
{
	private String mContent;
	private String mDescription;
	private String mCategory;
	private String mName;
	private ObjectId mObjectId;

	public NormalText()
	{
	}

	public NormalText(String pContent, String pDescription, String pCategory, String pName, ObjectId pObjectId)
	{
		mContent = pContent;
		mDescription = pDescription;
		mCategory = pCategory;
		mName = pName;
		mObjectId = pObjectId;
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent(String value)
	{
		mContent = value;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String value)
	{
		mDescription = value;
	}

	public String getCategory()
	{
		return mCategory;
	}

	public void setCategory(String value)
	{
		mCategory = value;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String value)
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
