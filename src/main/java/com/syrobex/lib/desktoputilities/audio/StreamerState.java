package com.syrobex.lib.desktoputilities.audio;

import javax.sound.sampled.AudioFormat;

/**
 * Encapsulates the state (i.e. play, record etc) of the sound streamer.
 *
 */
public interface StreamerState {

    /** Returns the audio format of the streamer state */
    AudioFormat getAudioFormat();

    /**
     * Returns a reference to the current state of the audio buffer. This
     * buffer, if anything, should not be modificated. But it's fully
     * thread-safe.
     *
     * @param startPosition
     *            the start position, inclusive
     * @param endPosition
     *            the end position, exclusive
     * @return the buffer of the audio buffer between startPosition and
     *         endPosition, each is in bits
     */
    byte[] getCopyOfAudio(long startPosition, long endPosition);

    /**
     * Sets the record state
     *
     * @param record
     *            whether to record
     */
    void setRecord(boolean record);

    /**
     * Sets the play state
     *
     * @param play
     *            whether to play
     */
    void setPlay(boolean play);

    /** Returns true if currently in a playing state */
    boolean isPlaying();

    /** Returns true if currently in a recording state */
    boolean isRecording();

    /**
     * Sets the current position
     *
     * @param position
     *            the current position
     */
    void setPosition(long position);

    /**
     * Sets the scrub state
     *
     * @param scrub
     *            the scrub state
     */
    void setScrub(ScrubState scrub);

    /** @return returns whether the streamer is scrubbing */
    ScrubState getScrub();

    /**
     * Sets the park state
     *
     * @param park
     *            whether to park the sound player
     */
    void setPark(boolean park);

    /** @return true if the streamer state is in a parked state ('parked') */
    boolean isParked();

    /** @return the current length */
    long getLength();

    /** @return true if this player contains any audio */
    boolean hasAudioContent();

    /** @return the current position */
    long getPosition();

    /**
     * Adds a StreamerStateListener
     *
     * @param listener
     *            the listener
     */
    void addListener(StreamerStateListener listener);

    /**
     * Removes a particular listener
     *
     * @param listener
     *            the listener to remove
     */
    void removeListener(StreamerStateListener listener);

    /** Invokes the Runnable with the correct lock */
    void invokeWithLock(Runnable runnable);

    /** Clears the streamer */
    void clear();

    /** Closes the streamer */
    void close();

    /** Tells wether the streamer state is closed or not */
    boolean isClosed();

    /** Pushes the current states of a streamer onto the stack */
    void push();

    /** Pops the current states of a streamer off the stack and set them in place */
    void pop();

    /** Tells wether we have something to pop on the stack */
    boolean canPop();
}
