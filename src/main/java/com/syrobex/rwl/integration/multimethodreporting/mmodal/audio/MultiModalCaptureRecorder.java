/*
 * Adapts an ICaptureRecorder to the CaptureRecorder interface by turning each call into a small
 * anonymous task and running it through the shared task executor. Every public method builds its
 * task with a factory method and passes it to the private execute, which supplies the wrapped
 * recorder and converts communication failures. Value-returning methods cast the executor's Object
 * result to the wrapper type their task produces. Gain is converted between a 0 to 1 fraction and
 * the device's integer scale through MAXIMUM_GAIN. Starting and stopping recording also update the
 * SpeechMike LED state held in MultiModalStreamerState.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal.audio;

import com.syrobex.lib.mmodal.MultiModalCommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalTaskExecutor;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.MultiModalStreamerState;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.NoAudioSourceException;
import com.mmodal.cds.capture.ICaptureRecorder;
import com.mmodal.cds.interactive.IAudioEventSource;

/**
 * Wraps an ICaptureRecorder so that every call runs through the task executor. Communication
 * failures surface as the unchecked CaptureRecorderException.
 */
public class MultiModalCaptureRecorder implements CaptureRecorder {

    /** Recording gain value corresponding to a gain level of 1. */
    private static final float MAXIMUM_GAIN = 65535F;
    /**
     * Shared runner for every task; it is given both the task and mCaptureRecorder, and each
     * task's Object overload casts that second argument back to ICaptureRecorder.
     */
    private final MultiModalTaskExecutor mMultiModalTaskExecutor;
    /**
     * Tasks never capture this recorder themselves; they receive it from the executor, so this is
     * the instance every task operates on.
     */
    private final ICaptureRecorder mCaptureRecorder;
    /**
     * The source is read once at construction and only used for the input level; gain tasks fetch
     * a fresh source on each call.
     */
    private IAudioEventSource mAudioEventSource;

    /**
     * The recorder must be non-null, because its audio event source is read immediately; a null
     * source is allowed and only makes getInputLevel return null.
     */
    public MultiModalCaptureRecorder(ICaptureRecorder captureRecorder,
            MultiModalTaskExecutor multiModalTaskExecutor) {
        mMultiModalTaskExecutor = multiModalTaskExecutor;
        mCaptureRecorder = captureRecorder;
        // This is the only recorder access made directly on the constructing thread instead of
        // through the executor.
        mAudioEventSource = mCaptureRecorder.getAudioEventSource();
    }

    /**
     * The fraction is passed on as given; the task does the scaling, so for example 1.0 becomes
     * the full 65535.
     */
    @Override
    public void setAudioGain(float gainLevelPercentage) throws CaptureRecorderException {
        execute(createSetAudioGainTask(gainLevelPercentage));
    }

    @Override
    public void startPlayback(float playbackSpeedFactor) throws CaptureRecorderException {
        // The speed factor is passed unchanged to the recorder's startPlayback.
        execute(createStartPlaybackTask(playbackSpeedFactor));
    }

    @Override
    public void stopPlayback() throws CaptureRecorderException {
        // Only stops playback; recording state and the LEDs are left alone.
        execute(createStopPlaybackTask());
    }

    @Override
    public void startRecording(ICaptureRecorder.RecordingType recordingType, boolean allowClickToRecord)
            throws CaptureRecorderException {
        // The LED update and the start both happen inside one task, so they run together on the
        // executor.
        execute(createStartRecordingTask(recordingType, allowClickToRecord));
    }

    @Override
    public void stopRecording(boolean allowClickToRecord) throws CaptureRecorderException {
        // allowClickToRecord is forwarded to the LED update made before recording stops.
        execute(createStopRecordingTask(allowClickToRecord));
    }

    @Override
    public Float getInputLevel() throws CaptureRecorderException {
        // The cast passes a null result through, so callers must handle null when no event source
        // existed at construction.
        return (Float)execute(createRetrieveInputLevelTask());
    }

    @Override
    public void setCurrentPosition(long positionByte) throws CaptureRecorderException {
        execute(createSetCurrentPositionTask(positionByte));
    }

    @Override
    public float getAudioGain() throws CaptureRecorderException {
        // Unboxing is safe here because the gain task either returns a value or throws; it never
        // returns null.
        return (Float)execute(createGetAudioGainTask());
    }

    @Override
    public boolean isRecordingTask() throws CaptureRecorderException {
        // The task returns a boxed comparison result, which is never null, so unboxing here cannot
        // fail on null.
        return (Boolean)execute(createIsRecordingTask());
    }

    @Override
    public boolean isPlaying() throws CaptureRecorderException {
        // Same state comparison as isRecordingTask, but against PLAYING; a recording or idle
        // recorder reports false.
        return (Boolean)execute(createIsPlayingTask());
    }

    /**
     * The current position in the audio stream, in bytes.
     * @throws CaptureRecorderException if the task could not be executed.
     */
    @Override
    public long getPosition() throws CaptureRecorderException {
        // The task widens the recorder's int position to a Long, so the cast and unboxing always
        // receive a value.
        return (Long)execute(createGetPositionTask());
    }

    /**
     * The maximum position (the length of buffered audio). Defined in bytes.
     */
    @Override
    public Long getLength() throws CaptureRecorderException {
        // Returned boxed, although the task always produces a non-null value from getMaxPos.
        return (Long)execute(createGetLengthTask());
    }

    @Override
    public void wipeAllAudio() throws CaptureRecorderException {
        // This works directly on the recorder rather than through startRecording and
        // stopRecording, so the LED state in MultiModalStreamerState is not changed.
        execute(createWipeAllAudioFromCaptureRecorder());
    }

    /**
     * Reports getMaxPos, the end of the buffered audio, widened from int to Long.
     */
    private static MultiModalCaptureRecorderCaptureRecorderTask createGetLengthTask() {
        return new MultiModalCaptureRecorderCaptureRecorderTask() {

            @Override
            public Long execute(ICaptureRecorder captureRecorder) {
                return new Long(captureRecorder.getMaxPos());
            }

            @Override
            public Object execute(Object captureRecorder) throws Exception {
                return execute((ICaptureRecorder) captureRecorder);
            }
        };
    }

    /**
     * Pairs with createStartRecordingTask: the flag passed here decides the LED handling on stop.
     */
    private static MultiModalCaptureRecorderCaptureRecorderTask createStopRecordingTask(
            final boolean allowClickToRecord) {
        return new MultiModalCaptureRecorderCaptureRecorderTask() {

            @Override
            public Object execute(ICaptureRecorder captureRecorder) {
                // The LED state is changed before recording stops, so it is updated even if
                // stopRecording throws.
                MultiModalStreamerState.setSpeechMikeLedOff(allowClickToRecord);
                captureRecorder.stopRecording();

                return null;
            }

            @Override
            public Object execute(Object captureRecorder) throws Exception {
                return execute((ICaptureRecorder) captureRecorder);
            }
        };
    }

    /**
     * Unlike the other factories this one is not static, because the task reads the instance field
     * mAudioEventSource captured at construction.
     */
    private MultiModalCaptureRecorderCaptureRecorderTask createRetrieveInputLevelTask() {
        return new MultiModalCaptureRecorderCaptureRecorderTask() {

            @Override
            public Float execute(ICaptureRecorder captureRecorder) {
                // Returns null instead of throwing when no source was found at construction,
                // unlike the gain tasks.
                if (mAudioEventSource == null) {
                    return null;
                }
                // The level comes from the event source stored at construction, not from a fresh
                // getAudioEventSource call, so a source obtained later by the recorder is not used
                // here.
                return mAudioEventSource.getInputLevel();
            }

            @Override
            public Object execute(Object captureRecorder) throws Exception {
                return execute((ICaptureRecorder) captureRecorder);
            }
        };
    }

    /**
     * @param gainLevelPercentage The gain level, as a percentage (0 to 1, inclusive)
     */
    private static MultiModalCaptureRecorderCaptureRecorderTask createSetAudioGainTask(
            final float gainLevelPercentage) {
        // The source is fetched from the recorder on every call, so a source that appears after
        // construction is still used for gain.
        return new MultiModalCaptureRecorderCaptureRecorderTask() {

            @Override
            public Object execute(ICaptureRecorder captureRecorder) throws NoAudioSourceException {
                IAudioEventSource audioEventSource = captureRecorder.getAudioEventSource();
                if (audioEventSource == null) {
                    // The exception is thrown inside the task, so what the caller sees depends on
                    // how the executor reports task failures.
                    throw new NoAudioSourceException("No audio event source was found by M*Modal");
                }
                // The fraction is scaled to the device range; for example, 0.5 becomes (int)(0.5 *
                // 65535) = 32767. The truncation means a get after a set can read back slightly
                // lower.
                audioEventSource.setRecordingGain((int)(gainLevelPercentage * MAXIMUM_GAIN));
                return null;
            }

            @Override
            public Object execute(Object captureRecorder) throws Exception {
                return execute((ICaptureRecorder) captureRecorder);
            }
        };
    }

    private static MultiModalCaptureRecorderCaptureRecorderTask createGetAudioGainTask() {
        return new MultiModalCaptureRecorderCaptureRecorderTask() {

            @Override
            public Float execute(ICaptureRecorder captureRecorder) throws NoAudioSourceException {
                // Same null check as in the set task, so setting and reading gain fail the same
                // way when there is no source.
                IAudioEventSource audioEventSource = captureRecorder.getAudioEventSource();
                if (audioEventSource == null) {
                    throw new NoAudioSourceException("No audio event source was found by M*Modal");
                }
                // Float division maps the device value back to 0 to 1; for example, 32767 / 65535
                // gives about 0.49998.
                return audioEventSource.getRecordingGain() / MAXIMUM_GAIN;
            }

            @Override
            public Object execute(Object captureRecorder) throws Exception {
                return execute((ICaptureRecorder) captureRecorder);
            }
        };
    }

    /**
     * The recording type's intValue is what the recorder receives, not the enum itself.
     */
    private static MultiModalCaptureRecorderCaptureRecorderTask createStartRecordingTask(
            final ICaptureRecorder.RecordingType recordingType, final boolean allowClickToRecord) {
        return new MultiModalCaptureRecorderCaptureRecorderTask() {

            @Override
            public Object execute(ICaptureRecorder captureRecorder) {
                // The LED is switched on before recording starts, mirroring the stop order.
                MultiModalStreamerState.setSpeechMikeRecordLedOn(allowClickToRecord);
                // A null recordingType fails here, after the LED has already been switched on.
                captureRecorder.startRecording(recordingType.intValue());

                return null;
            }

            @Override
            public Object execute(Object captureRecorder) throws Exception {
                return execute((ICaptureRecorder) captureRecorder);
            }
        };
    }

    private static MultiModalCaptureRecorderCaptureRecorderTask createSetCurrentPositionTask(
            final long positionByte) {
        return new MultiModalCaptureRecorderCaptureRecorderTask() {

            // Moves the read/write position; it does not start playback or recording by itself.
            @Override
            public Object execute(ICaptureRecorder captureRecorder) {
                // The byte position is narrowed to int, like the audio player's seek.
                captureRecorder.setCurrentPos((int) positionByte);

                return null;
            }

            @Override
            public Object execute(Object captureRecorder) throws Exception {
                return execute((ICaptureRecorder) captureRecorder);
            }
        };
    }

    private static MultiModalCaptureRecorderCaptureRecorderTask createStopPlaybackTask() {
        return new MultiModalCaptureRecorderCaptureRecorderTask() {

            @Override
            public Object execute(ICaptureRecorder captureRecorder) {
                // Stops playback only; the recorder state then no longer matches PLAYING for
                // isPlaying.
                captureRecorder.stopPlayback();

                return null;
            }

            @Override
            public Object execute(Object captureRecorder) throws Exception {
                return execute((ICaptureRecorder) captureRecorder);
            }
        };
    }

    private static MultiModalCaptureRecorderCaptureRecorderTask createStartPlaybackTask(
            final float playbackSpeedFactor) {
        return new MultiModalCaptureRecorderCaptureRecorderTask() {

            @Override
            public Object execute(ICaptureRecorder captureRecorder) {
                // The speed factor goes straight to the recorder; no range is enforced in this
                // class.
                captureRecorder.startPlayback(playbackSpeedFactor);

                return null;
            }

            @Override
            public Object execute(Object captureRecorder) throws Exception {
                return execute((ICaptureRecorder) captureRecorder);
            }
        };
    }

    private static MultiModalCaptureRecorderCaptureRecorderTask createIsRecordingTask() {
        return new MultiModalCaptureRecorderCaptureRecorderTask() {

            // Compares the raw int state against the enum's int value, so the result depends on
            // the recorder's numeric state codes.
            @Override
            public Boolean execute(ICaptureRecorder captureRecorder) {
                // Only the exact RECORDING state counts; every other state reports false.
                return captureRecorder.getState() == ICaptureRecorder.RecorderState.RECORDING.intValue();
            }

            @Override
            public Object execute(Object captureRecorder) throws Exception {
                return execute((ICaptureRecorder) captureRecorder);
            }
        };
    }

    private static MultiModalCaptureRecorderCaptureRecorderTask createIsPlayingTask() {
        return new MultiModalCaptureRecorderCaptureRecorderTask() {

            @Override
            public Boolean execute(ICaptureRecorder captureRecorder) {
                // Only the exact PLAYING state returns true.
                return captureRecorder.getState() == ICaptureRecorder.RecorderState.PLAYING.intValue();
            }

            @Override
            public Object execute(Object captureRecorder) throws Exception {
                return execute((ICaptureRecorder) captureRecorder);
            }
        };
    }

    private static MultiModalCaptureRecorderCaptureRecorderTask createGetPositionTask() {
        return new MultiModalCaptureRecorderCaptureRecorderTask() {

            @Override
            public Long execute(ICaptureRecorder captureRecorder) {
                // getCurrentPos is widened to Long, so getPosition always has a non-null result to
                // unbox.
                return new Long(captureRecorder.getCurrentPos());
            }

            @Override
            public Object execute(Object captureRecorder) throws Exception {
                return execute((ICaptureRecorder) captureRecorder);
            }
        };
    }

    /**
     * Declared to return Long only to satisfy the override; the task always returns null.
     */
    private static MultiModalCaptureRecorderCaptureRecorderTask createWipeAllAudioFromCaptureRecorder() {
        return new MultiModalCaptureRecorderCaptureRecorderTask() {

            @Override
            public Long execute(ICaptureRecorder captureRecorder) {
                // Rewinding to 0 and then recording in TRUNCATE mode discards everything after
                // position 0. Stopping right away leaves the buffer empty.
                captureRecorder.setCurrentPos(0);
                // TRUNCATE discards audio from the current position onward, which after the rewind
                // to 0 is all of it.
                captureRecorder.startRecording(ICaptureRecorder.RecordingType.TRUNCATE.intValue());
                // Stopping at once means nothing new is captured, and the position stays at 0.
                captureRecorder.stopRecording();

                return null;
            }

            @Override
            public Object execute(Object captureRecorder) throws Exception {
                return execute((ICaptureRecorder) captureRecorder);
            }
        };
    }

    /**
     * Only MultiModalCommunicationException is wrapped; anything else the executor throws passes
     * through unchanged.
     */
    private Object execute(MultiModalCaptureRecorderCaptureRecorderTask task) throws CaptureRecorderException {
        // The recorder field is passed here so the task's Object overload can cast it back to
        // ICaptureRecorder.
        try {
            return mMultiModalTaskExecutor.execute(task, mCaptureRecorder);
        } catch (MultiModalCommunicationException e) {
            // The original exception is kept as the cause, so the underlying communication error
            // stays visible in the stack trace.
            throw new CaptureRecorderException(e);
        }
    }
}
