/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.cdslib;

public class ServerConnectionFactory
{
	public static IServerConnection constructServerConnection(String url, String user, String password, String domain) throws java.net.URISyntaxException, InterruptedException
	{
		throw new IllegalStateException("No M*Modal runtime is installed");
	}

}
