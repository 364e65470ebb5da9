/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.capture;

public interface ICaptureJob
{
	enum JobState
	{
		CREATED, INCOMPLETE, INTERRUPTED, ACTION_FAILED, COMPLETE;

		public int intValue()
		{
			return ordinal();
		}
	}

	void abandon();
	String getExternalId();
	String getJobId();
	int getState();
	void interrupt();
	long objPtr();
	void setAuthorId(String authorId);
	void setExternalId(String externalId);
	void setWorktype(String worktype);
}
