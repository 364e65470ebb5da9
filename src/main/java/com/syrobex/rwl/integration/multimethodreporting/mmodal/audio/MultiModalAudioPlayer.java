/*
 * Implements AudioPlayer by turning each call into a small task object that is run against one
 * IAudioPlayer through a MultiModalTaskExecutor. Each public method picks a static factory, which
 * builds an anonymous MultiModalAudioPlayerAudioPlayerTask holding the call's arguments. It hands
 * that task, with an error message, to executeAudioTask. The executor runs the task with the
 * stored player and hands back its result, which the getters cast to Boolean, Long or Float to
 * match what the chosen task returns. A MultiModalCommunicationException from the executor is
 * rethrown as an AudioPlayerException carrying that message.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal.audio;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.mmodal.MultiModalCommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalTaskExecutor;
import com.mmodal.anymodaleditctrl2.IAudioPlayer;

import java.io.File;

public class MultiModalAudioPlayer implements AudioPlayer {

    /**
     * Every call goes through this executor; nowhere in this class is the player called directly,
     * it is only passed to the executor together with a task.
     */
    private final MultiModalTaskExecutor mMultiModalTaskExecutor;
    private final IAudioPlayer mAudioPlayer;

    /**
     * Both collaborators are stored as given with no null check, so a null executor only fails,
     * with a NullPointerException, when the first method is called.
     */
    public MultiModalAudioPlayer(IAudioPlayer audioPlayer, MultiModalTaskExecutor multiModalTaskExecutor) {
        mMultiModalTaskExecutor = multiModalTaskExecutor;
        mAudioPlayer = audioPlayer;
    }

    @Override
    public void playbackStart() throws AudioPlayerException {
        executeAudioTask("Unable to start playback", createPlaybackStartTask());
    }

    @Override
    public void playbackStop() throws AudioPlayerException {
        executeAudioTask("Unable to stop playback", createPlaybackStopTask());
    }

    @Override
    public void setPlaybackPosition(long positionByte) throws AudioPlayerException {
        executeAudioTask("Unable to set playback position.", createSetPlaybackPositionTask(positionByte));
    }

    @Override
    public boolean isPlaying() throws AudioPlayerException {
        // The cast relies on createIsPlayingTask returning a Boolean; each getter's cast must
        // match the type its task returns, or a ClassCastException is thrown here instead of an
        // AudioPlayerException.
        return (Boolean)executeAudioTask("Unable to check if audio player is playing", createIsPlayingTask());
    }

    @Override
    public long getPosition() throws AudioPlayerException {
        // The Long produced by createGetPositionTask is unboxed to the primitive long the
        // interface declares.
        return (Long)executeAudioTask("Unable to get the audio position", createGetPositionTask());
    }

    /**
     * The length of audio, in bytes.
     */
    @Override
    public Long getAudioLength() throws AudioPlayerException {
        // The value is the player's GetPlaybackLengthDownloaded result, boxed as a Long by
        // createGetLengthTask.
        return (Long)executeAudioTask("Unable to get the audio length", createGetLengthTask());
    }

    @Override
    public boolean isAudioAvailable() throws AudioPlayerException {
        return (Boolean)executeAudioTask("Unable to determine if audio is available", createAudioAvailableTask());
    }

    @Override
    public Float getPlaybackVolumne() throws AudioPlayerException {
        return (Float)executeAudioTask("Unable to get the playback volume", createGetPlaybackVolumeTask());
    }

    @Override
    public void setPlaybackVolumne(float volumne) throws AudioPlayerException {
        executeAudioTask("Unable to set the playback volume", createSetPlaybackVolumeTask(volumne));
    }

    @Override
    public void setPlaybackSpeed(float speed) throws AudioPlayerException {
        executeAudioTask("Unable to set the playback speed", createSetPlaybackSpeedTask(speed));
    }

    @Override
    public void setRewindPlayback(boolean rewind) throws AudioPlayerException {
        executeAudioTask("Unable to set the playback rewind", createSetRewindPlaybackTask(rewind));
    }

    @Override
    public void loadAudio(File audioFile, long audioPosition) throws AudioPlayerException {
        // The message is built before the task is created, so a null audioFile throws
        // NullPointerException right here and nothing reaches the player.
        executeAudioTask("Unable to load file " + audioFile.getAbsolutePath(), createLoadAudioTask(audioFile,
                audioPosition));
    }

    /**
     * Shared path for every public method: the message is fixed per method, so a caller can tell
     * from the AudioPlayerException which operation failed.
     */
    private Object executeAudioTask(String errorMessage, MultiModalAudioPlayerAudioPlayerTask task)
            throws AudioPlayerException {
        try {
            // Only MultiModalCommunicationException is translated; runtime exceptions from the
            // executor propagate unchanged.
            return mMultiModalTaskExecutor.execute(task, mAudioPlayer);
        } catch (MultiModalCommunicationException e) {
            throw new AudioPlayerException(errorMessage, e);
        }
    }

    /**
     * Attempts to start playback of the currently loaded audio.
     */
    private static MultiModalAudioPlayerAudioPlayerTask createPlaybackStartTask() {
        // The factories are static, so each anonymous task holds no reference to this instance,
        // only the values it captures.
        return new MultiModalAudioPlayerAudioPlayerTask() {

            @Override
            public Object execute(IAudioPlayer audioPlayer) throws Exception {
                // CanPlayback is queried first and PlaybackStart is called only after it returns,
                // so an exception from CanPlayback means playback is never started.
                audioPlayer.CanPlayback();
                audioPlayer.PlaybackStart();

                // Returning null suits the void callers, which discard the executor's result.
                return null;
            }

            @Override
            public Object execute(Object audioPlayer) throws Exception {
                // The Object overload casts and delegates, so whichever overload the executor
                // invokes runs the same typed code; an argument that is not an IAudioPlayer fails
                // with ClassCastException.
                return execute((IAudioPlayer) audioPlayer);
            }
        };
    }

    /**
     * Stops any playback that might be running.
     */
    private static MultiModalAudioPlayerAudioPlayerTask createPlaybackStopTask() {
        return new MultiModalAudioPlayerAudioPlayerTask() {

            @Override
            public Object execute(IAudioPlayer audioPlayer) throws Exception {
                audioPlayer.PlaybackStop();

                return null;
            }

            @Override
            public Object execute(Object audioPlayer) throws Exception {
                return execute((IAudioPlayer) audioPlayer);
            }
        };
    }

    /**
     * The position is captured when the task is built and is applied only when the executor runs
     * the task.
     */
    private static MultiModalAudioPlayerAudioPlayerTask createSetPlaybackPositionTask(final long positionByte) {
        return new MultiModalAudioPlayerAudioPlayerTask() {

            @Override
            public Object execute(IAudioPlayer audioPlayer) throws Exception {
                audioPlayer.SetPlaybackPos((int) positionByte);

                return null;
            }

            @Override
            public Object execute(Object audioPlayer) throws Exception {
                return execute((IAudioPlayer) audioPlayer);
            }
        };
    }

    /**
     * Sets whether or not, when playback ends, control should return back to the beginning of the stream.
     * Passing a value of <code>false</code> will return control to the end of the stream.
     * @param rewind <code>true</code> if the playback should return to the beginning after it is over.
     * <code>false</code> if control should go to the end.
     */
    private static MultiModalAudioPlayerAudioPlayerTask createSetRewindPlaybackTask(final boolean rewind) {
        // The flag is captured at creation and forwarded unchanged to setRewindPlayback when the
        // task runs.
        return new MultiModalAudioPlayerAudioPlayerTask() {

            @Override
            public Object execute(IAudioPlayer audioPlayer) throws Exception {
                audioPlayer.setRewindPlayback(rewind);

                return null;
            }

            @Override
            public Object execute(Object audioPlayer) throws Exception {
                return execute((IAudioPlayer) audioPlayer);
            }
        };
    }

    /**
     * Sets the speed of the playback.
     * @param speedFactor A value >1.0 will accelerate the playback. A value <1.0 will decelerate the playback.
     */
    private static MultiModalAudioPlayerAudioPlayerTask createSetPlaybackSpeedTask(final float speedFactor) {
        return new MultiModalAudioPlayerAudioPlayerTask() {

            @Override
            public Object execute(IAudioPlayer audioPlayer) throws Exception {
                // The factor is forwarded unchanged; no range check is made here, so a value such
                // as 0 or a negative number reaches the player as given.
                audioPlayer.setPlaybackSpeed(speedFactor);

                return null;
            }

            @Override
            public Object execute(Object audioPlayer) throws Exception {
                return execute((IAudioPlayer) audioPlayer);
            }
        };
    }

    /**
     * Sets the volume of the playback.
     * @param volumne Value typically from 0-1, where 1.0 is full volume and 0.0 is complete silence.
     */
    private static MultiModalAudioPlayerAudioPlayerTask createSetPlaybackVolumeTask(final float volumne) {
        return new MultiModalAudioPlayerAudioPlayerTask() {

            @Override
            public Object execute(IAudioPlayer audioPlayer) throws Exception {
                // As with speed, the volume is not clamped here, so 1.5 or -0.2 is passed to the
                // player exactly as received.
                audioPlayer.setPlaybackVolume(volumne);

                return null;
            }

            @Override
            public Object execute(Object audioPlayer) throws Exception {
                return execute((IAudioPlayer) audioPlayer);
            }
        };
    }

    private static MultiModalAudioPlayerAudioPlayerTask createGetPlaybackVolumeTask() {
        return new MultiModalAudioPlayerAudioPlayerTask() {

            @Override
            public Float execute(IAudioPlayer audioPlayer) throws Exception {
                // The task returns a Float so that the cast in getPlaybackVolumne succeeds.
                return audioPlayer.getPlaybackVolume();
            }

            @Override
            public Object execute(Object audioPlayer) throws Exception {
                return execute((IAudioPlayer) audioPlayer);
            }
        };
    }

    private static MultiModalAudioPlayerAudioPlayerTask createGetLengthTask() {
        return new MultiModalAudioPlayerAudioPlayerTask() {

            @Override
            public Long execute(IAudioPlayer audioPlayer) throws Exception {
                // The result is boxed into a Long because getAudioLength casts the executor's
                // Object result to Long.
                return new Long(audioPlayer.GetPlaybackLengthDownloaded());
            }

            @Override
            public Object execute(Object audioPlayer) throws Exception {
                return execute((IAudioPlayer) audioPlayer);
            }
        };
    }

    private static MultiModalAudioPlayerAudioPlayerTask createGetPositionTask() {
        return new MultiModalAudioPlayerAudioPlayerTask() {

            @Override
            public Long execute(IAudioPlayer audioPlayer) throws Exception {
                // The result is boxed as a Long for the cast in getPosition, which then unboxes
                // it.
                return new Long(audioPlayer.GetPlaybackPos());
            }

            @Override
            public Object execute(Object audioPlayer) throws Exception {
                return execute((IAudioPlayer) audioPlayer);
            }
        };
    }

    private static MultiModalAudioPlayerAudioPlayerTask createIsPlayingTask() {
        return new MultiModalAudioPlayerAudioPlayerTask() {

            @Override
            public Boolean execute(IAudioPlayer audioPlayer) throws Exception {
                // The answer is boxed to Boolean, matching the cast in isPlaying.
                return audioPlayer.IsPlaying();
            }

            @Override
            public Object execute(Object audioPlayer) throws Exception {
                return execute((IAudioPlayer) audioPlayer);
            }
        };
    }

    /**
     * @return <code>true</code> if there is audio content (e.g. if there is a file to play)
     */
    private static MultiModalAudioPlayerAudioPlayerTask createAudioAvailableTask() {
        return new MultiModalAudioPlayerAudioPlayerTask() {

            @Override
            public Boolean execute(IAudioPlayer audioPlayer) throws Exception {
                // This is the same CanPlayback query that createPlaybackStartTask makes before
                // PlaybackStart; here its answer is the task's result.
                return audioPlayer.CanPlayback();
            }

            @Override
            public Object execute(Object audioPlayer) throws Exception {
                return execute((IAudioPlayer) audioPlayer);
            }
        };
    }

    private static MultiModalAudioPlayerAudioPlayerTask createLoadAudioTask(final File audioFile,
            final long audioPosition) {
        return new MultiModalAudioPlayerAudioPlayerTask() {

            @Override
            public Object execute(IAudioPlayer audioPlayer) throws Exception {
                // The absolute path is what LoadAudio receives and what both trace lines print.
                String path = audioFile.getAbsolutePath();
                DebugUtilities.printTrace("starting to load audio: " + path);
                audioPlayer.LoadAudio(path);
                audioPlayer.AudioStreamingComplete();
                DebugUtilities.printTrace("done with loading audio " + path);
                // The seek is issued last, after LoadAudio and AudioStreamingComplete have
                // returned; an exception from either earlier call leaves the position unset and
                // the second trace line unprinted.
                audioPlayer.SetPlaybackPos((int) audioPosition);

                return null;
            }

            @Override
            public Object execute(Object audioPlayer) throws Exception {
                return execute((IAudioPlayer) audioPlayer);
            }
        };
    }
}
