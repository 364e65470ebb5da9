package com.syrobex.rwl.integration.multimethodreporting.mmodal.audio;

import com.mmodal.cds.capture.ICaptureRecorder;

/**
 * Recording and playback operations on a capture recorder; positions and lengths are in bytes.
 */
public interface CaptureRecorder {

    /**
     * The gain is a fraction from 0 to 1, not a percentage from 0 to 100, despite the parameter
     * name.
     */
    void setAudioGain(float gainLevelPercentage) throws CaptureRecorderException;

    float getAudioGain() throws CaptureRecorderException;

    void startPlayback(float playbackSpeedFactor) throws CaptureRecorderException;

    void stopPlayback() throws CaptureRecorderException;

    boolean isPlaying() throws CaptureRecorderException;

    void startRecording(ICaptureRecorder.RecordingType recordingType, boolean allowClickToRecord)
            throws CaptureRecorderException;

    void stopRecording(boolean allowClickToRecord)throws CaptureRecorderException;

    boolean isRecordingTask() throws CaptureRecorderException;

    /**
     * May return null when no audio event source is available.
     */
    Float getInputLevel() throws CaptureRecorderException;

    void setCurrentPosition(long positionByte) throws CaptureRecorderException;

    /**
     * The current position in the audio stream, in bytes.
     * @throws CaptureRecorderException if the task could not be executed.
     */
    long getPosition() throws CaptureRecorderException;

    /**
     * The maximum position (the length of buffered audio). Defined in bytes.
     */
    Long getLength() throws CaptureRecorderException;

    /**
     * Truncates the buffer to empty, so all recorded audio is lost.
     */
    void wipeAllAudio() throws CaptureRecorderException;
}
