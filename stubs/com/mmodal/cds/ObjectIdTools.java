/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds;

public class ObjectIdTools
{
	/** Parses the "root:extension" form that ObjectId.toString() gives. */
	public static ObjectId construct(String text)
	{
		int colon = text.lastIndexOf(':');
		return colon < 0 ? new ObjectId(text, null) : new ObjectId(text.substring(0, colon), text.substring(colon + 1));
	}
}
