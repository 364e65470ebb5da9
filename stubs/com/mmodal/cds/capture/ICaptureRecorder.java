/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.cds.capture;

import com.mmodal.cds.interactive.IAudioEventSource;

public interface ICaptureRecorder
{
	enum RecordingType
	{
		OVERWRITE, INSERT, TRUNCATE;

		public int intValue()
		{
			return ordinal();
		}
	}

	enum RecorderState
	{
		IDLE, RECORDING, PLAYING;

		public int intValue()
		{
			return ordinal();
		}
	}

	void addRecorderListener(ICaptureRecorderListener listener);
	void concludeRecording();
	IAudioEventSource getAudioEventSource();
	int getCurrentPos();
	int getMaxPos();
	int getState();
	void setCurrentPos(int pos);
	void setRecordingIndicators(boolean beepOnStart, boolean beepOnStop);
	void setRecordingSoundLength(int ms);
	void setUseCompression(boolean compress);
	void startPlayback(float speed);
	void startRecording(RecordingType type, boolean clickToRecord);
	void startRecording(int type);
	void stopPlayback();
	void stopRecording();
}
