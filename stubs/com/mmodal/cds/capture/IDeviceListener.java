/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.capture;

public interface IDeviceListener
{
	enum Buttons
	{
		RECORD, STOP, PLAY, FWDSTART, FWDSTOP, RWDSTART, RWDSTOP, EOL, MODE, OVERWRITE, F1, F2, F3, F4;

		public int intValue()
		{
			return ordinal();
		}
	}

	void deviceConnectionChange(boolean disconnected);
	boolean keyPressed(int id, boolean released);
	void codeScanned(String code);
}
