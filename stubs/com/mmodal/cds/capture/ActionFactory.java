/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.capture;

import com.mmodal.cds.cdslib.IServerConnection;

public class ActionFactory
{
	public static IEditStreamLiveUploadAction constructEditStreamLiveUploadAction(IServerConnection connection, int port, int timeout)
	{
		throw new IllegalStateException("No M*Modal runtime is installed");
	}

	public static IAction constructLocalStorageAction(String imeFileName, String wavFileName, String a, String b)
	{
		throw new IllegalStateException("No M*Modal runtime is installed");
	}

	public static void convertEditStreamFile(String editStreamFile, String audioFile, boolean overwrite)
	{
		throw new IllegalStateException("No M*Modal runtime is installed");
	}

}
