/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.capture;

public class CaptureJobFactory
{
	public static ICaptureJob constructJob(IAction[] actions)
	{
		throw new IllegalStateException("No M*Modal runtime is installed");
	}

}
