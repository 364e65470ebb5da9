/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.capture;

public interface IEditStreamLiveUploadAction extends IAction
{
	void addActionListener(IActionListener listener);
	void removeActionListener(IActionListener listener);
	boolean checkServer(int retries, int timeout, String info);
	void enableCdsRedirect(boolean enable);
	String getExternalId();
	String prepareSession(String externalId, String authorId);
	void setDraftTimeout(int timeout);
	void setJobDefinition(ICaptureJob job);
	void setupComplete();
}
