/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.capture;

public interface ICaptureProcessor
{
	void continueJob(ICaptureJob job);
	ICaptureJob getCurrentJob();
	ICaptureRecorder getRecorder();
	void interruptJob();
	void loadJobFromFile(ICaptureJob job, String file, boolean a, boolean b);
	void recoverJob(ICaptureJob job);
	void setCurrentJob(ICaptureJob job);
}
