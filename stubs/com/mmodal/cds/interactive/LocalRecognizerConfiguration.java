/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.interactive;

public class LocalRecognizerConfiguration
{
	private int mDataTransferConfiguration;
	private String mRecognizerDomain;

	public LocalRecognizerConfiguration()
	{
	}

	public int getDataTransferConfiguration()
	{
		return mDataTransferConfiguration;
	}

	public void setDataTransferConfiguration(int value)
	{
		mDataTransferConfiguration = value;
	}

	public String getRecognizerDomain()
	{
		return mRecognizerDomain;
	}

	public void setRecognizerDomain(String value)
	{
		mRecognizerDomain = value;
	}

	public static LocalRecognizerConfiguration createDefaultConfig(String resourceName, IStorageManager storageManager, String url, String user, String password, String account)
	{
		throw new IllegalStateException("No M*Modal runtime is installed");
	}
}
