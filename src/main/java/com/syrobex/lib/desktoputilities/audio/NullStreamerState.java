package com.syrobex.lib.desktoputilities.audio;

import javax.sound.sampled.AudioFormat;

/**
 * Null class for a streamer state that does nothing.
 * */
public class NullStreamerState implements StreamerState {

	public void addListener(StreamerStateListener streamerStateListener) {
		//do nothing
	}

	public void clear() {
	    //do nothing
	}

	public AudioFormat getAudioFormat() {
		// Returns a placeholder format: 1 Hz, 8-bit, mono, signed, big-endian.
		return new AudioFormat(1.0f, 8, 1, true, true);
	}

	public byte[] getCopyOfAudio(long length, long offset) {
		// Callers get null here, not an empty array.
		return null;
	}

	public long getLength() {
		return 0;
	}

	public long getPosition() {
		return 0;
	}

	public ScrubState getScrub() {
		// No scrub state, so callers get null.
		return null;
	}

	public void invokeWithLock(Runnable command) {
        //do nothing
	}

	public boolean isParked() {
		return false;
	}

	public boolean isPlaying() {
		return false;
	}

	public boolean isRecording() {
		return false;
	}

	public void removeListener(StreamerStateListener streamerStateListener) {
	    //do nothing
	}

	public void setPark(boolean pause) {
        //do nothing
	}

	public void setPlay(boolean play) {
	    //do nothing
	}

	public void setPosition(long position) {
	    //do nothing
    }

	public void setRecord(boolean record) {
	    //do nothing
	}

	public void setScrub(ScrubState scrub) {
	    //do nothing
	}

	public void close() {
	    //do nothing
	}

	public boolean isClosed() {
		return false;
	}

	public boolean hasAudioContent() {
		return false;
	}

	public boolean canPop() {
		return false;
	}

	public void pop() {
	    //do nothing
	}

	public void push() {
	    //do nothing
	}

	public void clearPush() {
	    //do nothing
	}

}
