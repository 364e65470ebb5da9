/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.service.media;

import java.net.URL;

public class MediaTools
{
	private URL mUploadUrl;
	private String mUsername;
	private String mPassword;

	public MediaTools()
	{
	}

	public MediaTools(URL pUploadUrl, String pUsername, String pPassword)
	{
		mUploadUrl = pUploadUrl;
		mUsername = pUsername;
		mPassword = pPassword;
	}

	public URL getUploadUrl()
	{
		return mUploadUrl;
	}

	public void setUploadUrl(URL value)
	{
		mUploadUrl = value;
	}

	public String getUsername()
	{
		return mUsername;
	}

	public void setUsername(String value)
	{
		mUsername = value;
	}

	public String getPassword()
	{
		return mPassword;
	}

	public void setPassword(String value)
	{
		mPassword = value;
	}

}
