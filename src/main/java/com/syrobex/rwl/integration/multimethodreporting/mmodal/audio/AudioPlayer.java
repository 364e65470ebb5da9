package com.syrobex.rwl.integration.multimethodreporting.mmodal.audio;

import java.io.File;

/**
 * Audio playback operations; each one can fail with AudioPlayerException when the underlying
 * player cannot carry out the request.
 */
public interface AudioPlayer {

    void playbackStart() throws AudioPlayerException;

    void playbackStop() throws AudioPlayerException;

    boolean isPlaying() throws AudioPlayerException;

    /**
     * Sets whether or not, when playback ends, control should return back to the beginning of the stream.
     * Passing a value of <code>false</code> will return control to the end of the stream.
     * @param rewind <code>true</code> if the playback should return to the beginning after it is over.
     * <code>false</code> if control should go to the end.
     */
    void setRewindPlayback(boolean rewind) throws AudioPlayerException;

    /**
     * The current position in the buffer, in bytes.
     */
    long getPosition() throws AudioPlayerException;

    /**
     * Position is in bytes, the same unit that getPosition and getAudioLength use.
     */
    void setPlaybackPosition(long positionByte) throws AudioPlayerException;

    /**
     * The length of audio, in bytes.
     */
    Long getAudioLength() throws AudioPlayerException;

    boolean isAudioAvailable() throws AudioPlayerException;

    /**
     * Volume is a float where 1.0 is full volume and 0.0 is silence.
     */
    Float getPlaybackVolumne() throws AudioPlayerException;

    void setPlaybackVolumne(float volumne) throws AudioPlayerException;

    /**
     * A speed above 1.0 accelerates playback and one below 1.0 slows it down.
     */
    void setPlaybackSpeed(float speed) throws AudioPlayerException;

    /**
     * Loads a dictation, and sets the playback position.
     */
    void loadAudio(File audioFile, long audioPosition) throws AudioPlayerException;
}
