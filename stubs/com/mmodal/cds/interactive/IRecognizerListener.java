/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.interactive;

public interface IRecognizerListener
{
	void configurationError(IAsyncRecognizer recognizer, String statusString);
	void connectionStateChanged(IAsyncRecognizer recognizer);
	void recognizerStateChanged(IAsyncRecognizer recognizer, int oldState, int newState);
	void resultFinalized(IAsyncRecognizer recognizer, AsyncResult result);
}
