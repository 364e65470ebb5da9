/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.interactive;

public interface IAmeSpeechControlListener
{
	void commandExecuted(IAmeSpeechControl control, AsyncResult result);
	void commandFailed(IAmeSpeechControl control, AsyncResult result, String reason);
	void textDictated(IAmeSpeechControl control, AsyncResult result);
	void performCorrection(IAmeSpeechControl control, AsyncResult result);
}
