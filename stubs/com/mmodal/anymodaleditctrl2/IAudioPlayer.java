/*
 * Stand-in for the speech-recognition client SDK com.mmodal (a vendor SDK with no public
 * package): lets the project's code compile and run; no recognition server or runtime stands
 * behind it.
 */
package com.mmodal.anymodaleditctrl2;

import ezjcom.JComException;

public interface IAudioPlayer
{
	void AudioStreamingComplete() throws JComException;
	boolean CanPlayback() throws JComException;
	int GetPlaybackLengthDownloaded() throws JComException;
	int GetPlaybackPos() throws JComException;
	boolean IsPlaying() throws JComException;
	void LoadAudio(String path) throws JComException;
	void PlaybackStart() throws JComException;
	void PlaybackStop() throws JComException;
	void SetPlaybackPos(int pos) throws JComException;
	float getPlaybackVolume() throws JComException;
	void setPlaybackSpeed(float speed) throws JComException;
	void setPlaybackVolume(float volume) throws JComException;
	void setRewindPlayback(boolean rewind) throws JComException;
}
