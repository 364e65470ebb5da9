/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds;

public class ObjectId implements java.io.Serializable
{
	private String mRoot;
	private String mExtension;

	public ObjectId()
	{
	}

	public ObjectId(String root, String extension)
	{
		mRoot = root;
		mExtension = extension;
	}

	public String getRoot()
	{
		return mRoot;
	}

	public String getExtension()
	{
		return mExtension;
	}

	public boolean equals(Object o)
	{
		return o instanceof ObjectId && java.util.Objects.equals(mRoot, ((ObjectId) o).mRoot)
			&& java.util.Objects.equals(mExtension, ((ObjectId) o).mExtension);
	}

	public int hashCode()
	{
		return java.util.Objects.hash(mRoot, mExtension);
	}

	public String toString()
	{
		return mExtension == null ? mRoot : mRoot + ":" + mExtension;
	}
}
