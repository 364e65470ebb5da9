/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.service.context;

import com.mmodal.cds.ObjectId;
import com.mmodal.cds.service.vocab.CodedValue;

public class DocumentModel
{
	private String mAuthor;
	private CodedValue mAuthorSpeciality;
	private String mContent;
	private com.mmodal.cds.Time mCreated;
	private String mDescription;
	private ObjectId mObjectId;
	private String mReasonForChange;
	private CodedValue mWorktype;

	public DocumentModel()
	{
	}

	public DocumentModel(String pAuthor, CodedValue pAuthorSpeciality, String pContent, com.mmodal.cds.Time pCreated, String pDescription, ObjectId pObjectId, String pReasonForChange, CodedValue pWorktype)
	{
		mAuthor = pAuthor;
		mAuthorSpeciality = pAuthorSpeciality;
		mContent = pContent;
		mCreated = pCreated;
		mDescription = pDescription;
		mObjectId = pObjectId;
		mReasonForChange = pReasonForChange;
		mWorktype = pWorktype;
	}

	public String getAuthor()
	{
		return mAuthor;
	}

	public void setAuthor(String value)
	{
		mAuthor = value;
	}

	public CodedValue getAuthorSpeciality()
	{
		return mAuthorSpeciality;
	}

	public void setAuthorSpeciality(CodedValue value)
	{
		mAuthorSpeciality = value;
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent(String value)
	{
		mContent = value;
	}

	public com.mmodal.cds.Time getCreated()
	{
		return mCreated;
	}

	public void setCreated(com.mmodal.cds.Time value)
	{
		mCreated = value;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String value)
	{
		mDescription = value;
	}

	public ObjectId getObjectId()
	{
		return mObjectId;
	}

	public void setObjectId(ObjectId value)
	{
		mObjectId = value;
	}

	public String getReasonForChange()
	{
		return mReasonForChange;
	}

	public void setReasonForChange(String value)
	{
		mReasonForChange = value;
	}

	public CodedValue getWorktype()
	{
		return mWorktype;
	}

	public void setWorktype(CodedValue value)
	{
		mWorktype = value;
	}

}
