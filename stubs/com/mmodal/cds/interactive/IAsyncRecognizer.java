/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.interactive;

public interface IAsyncRecognizer
{
	void addGrammarField(String id, boolean a, String grammar, int b);
	void addRecognizerListener(IRecognizerListener listener);
	void commitChanges();
	void endSession();
	int getRecognizerState();
	boolean isPaused();
	void pauseRecording();
	void resumeRecording();
	void startSession(String authorId);
}
