/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.interactive;

import com.mmodal.cds.cdslib.IServerConnection;

public class AsyncRecognizerFactory
{
	public static IAmeSpeechControl constructAmeSpeechControl()
	{
		throw new IllegalStateException("No M*Modal runtime is installed");
	}

	public static IAsyncRecognizer constructLocalRecognizer(int resource, IServerConnection connection, LocalRecognizerConfiguration config, IUserManager userManager)
	{
		throw new IllegalStateException("No M*Modal runtime is installed");
	}

	public static IStorageManager constructStorageManager()
	{
		throw new IllegalStateException("No M*Modal runtime is installed");
	}

	public static IUserManager constructUserManager(IStorageManager storageManager, IServerConnection connection)
	{
		throw new IllegalStateException("No M*Modal runtime is installed");
	}

	public static String getDefaultRecognizerResourceName()
	{
		throw new IllegalStateException("No M*Modal runtime is installed");
	}

}
