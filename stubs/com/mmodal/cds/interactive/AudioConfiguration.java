/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.interactive;

public class AudioConfiguration
{
	public enum DataTransferConfig
	{
		UPDATE_RECOGNIZER, UPDATE_PROFILES, STORE_USER_SETTINGS, SUBMIT_TRAINING_INFO, WRITE_DEBUG_LOG;

		public int intValue()
		{
			return 1 << ordinal();
		}
	}
}
