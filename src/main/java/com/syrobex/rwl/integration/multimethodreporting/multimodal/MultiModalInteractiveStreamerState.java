/*
 * Presents an audio player and an interactive dictation as a single streamer state. Playback,
 * position and length come from the player, and the recording flag comes from whether the
 * dictation is paused. Play and record exclude each other, because starting either one first stops
 * the other. Each real change fires an event of the matching type. Scrubbing reuses playback by
 * changing volume, speed and direction, and switching it off restores them and stops playback.
 * Every method is synchronized on the instance, and player or dictation failures are rethrown as
 * unchecked exceptions.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.desktoputilities.audio.ScrubState;
import com.syrobex.lib.desktoputilities.audio.StreamerEvent.EventType;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.AudioPlayer;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.AudioPlayerException;
import com.syrobex.rwl.integration.multimethodreporting.model.InteractiveDictationException;

import java.io.File;

/**
 * MultiModal Interactive Streamer State.
 */
public class MultiModalInteractiveStreamerState extends MultiModalStreamerState {

    private final AudioPlayer mAudioPlayer;
    private final MultiModalInteractiveDictation mDictation;
    private final File mAudioFile;
    /**
     * A value of -1 means no length is cached yet; getLength caches only a positive length, so a
     * zero or negative answer is asked for again on the next call.
     */
    private long mLength = -1;
    /**
     * Volume saved when scrubbing starts, so that switching scrubbing off can restore it; it is
     * null while no scrub is active.
     */
    private Float mPreviousVolumne;


    /**
     * Constructor.
     *
     * @param dictation  The dictation.
     * @param audioPlayer The audio player.
     * @param audioFile  The audio file that can be played.
     */
    public MultiModalInteractiveStreamerState(
            final MultiModalInteractiveDictation dictation,
            final AudioPlayer audioPlayer, final File audioFile) {
        super(false);
        // The file is rejected here because isAudioAvailable dereferences it on almost every call.
        if (audioFile == null) {
            throw new NullPointerException("Audio file cannot be null.");
        }
        mAudioPlayer = audioPlayer;
        mAudioFile = audioFile;
        mPreviousVolumne = null;
        mDictation = dictation;
    }

    @Override
    public synchronized void setPlay(final boolean play) {
        // Without usable audio, requests to play or stop are dropped silently and no event is
        // fired.
        if (!isAudioAvailable()) {
            return;
        }

        // Asking for the current state does nothing and fires no event, so listeners only see real
        // transitions.
        if (play == isPlaying()) {
            return;
        }

        try {
            if (play) {
                // Recording is paused first so playback never overlaps it; this nested call fires
                // its own RECORD_STATE event before PLAY_STATE.
                setRecord(false);
                mAudioPlayer.playbackStart();
            } else {
                mAudioPlayer.playbackStop();
            }
        } catch (AudioPlayerException e) {
            throw new RuntimeException("Cannot play on the MultiModal Editor playback component.", e);
        }

        fireChangedEvent(EventType.PLAY_STATE);
    }

    @Override
    public synchronized void setRecord(final boolean record) {
        if (record == isRecording()) {
            return;
        }

        // The thread check runs after the no-change test, so calls that change nothing skip it.
        EventQueueUtilities.ensureEventDispatcherThread();

        DebugUtilities.printTrace("We will be recording? " + record);
        try {
            if (record) {
                // Playback is stopped before recording resumes, which mirrors setPlay.
                setPlay(false);
                mDictation.resumeRecording();
            } else {
                mDictation.pauseRecording();
            }
        } catch (InteractiveDictationException e) {
            throw new RuntimeException("Unable to " + (record ? "resume" : "pause") + " recording", e);
        }
        fireChangedEvent(EventType.RECORD_STATE);
    }

    @Override
    public synchronized ScrubState getScrub() {
        // This always reports OFF, whatever was last passed to setScrub.
        return ScrubState.OFF;
    }

    @Override
    public synchronized void setScrub(final ScrubState state) {
        try {
            switch (state) {
            case FAST_FORWARD:
                handleScrubbing(false);
                break;
            case REWIND:
                handleScrubbing(true);
                break;
            case OFF:
                // The volume is restored only if a scrub saved one; clearing it lets the next
                // scrub save the current volume again.
                if (mPreviousVolumne != null) {
                    mAudioPlayer.setPlaybackVolumne(mPreviousVolumne);
                    mPreviousVolumne = null;
                }
                mAudioPlayer.setPlaybackSpeed(1.0f);
                mAudioPlayer.setRewindPlayback(false);
                // Leaving scrub mode also stops playback, after speed and direction are back to
                // normal.
                setPlay(false);
                break;
            default:
                throw new UnsupportedOperationException("Unknow scrubbing state: " + state);
            }
        } catch (AudioPlayerException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Scrubbing plays muted at three times normal speed, forward or backward. The current volume
     * is saved when a scrub starts from OFF so that OFF can restore it.
     */
    private void handleScrubbing(boolean rewind) {
        try {
            // Only the first scrub after OFF saves the volume. When switching straight from
            // fast-forward to rewind, the saved value stays the original one and not the muted
            // 0.0.
            if (mPreviousVolumne == null) {
                mPreviousVolumne = mAudioPlayer.getPlaybackVolumne();
            }
            mAudioPlayer.setPlaybackVolumne(0.0f);
            mAudioPlayer.setPlaybackSpeed(3.0f);
            mAudioPlayer.setRewindPlayback(rewind);
            // If no audio is available, this returns without playing, but the volume, speed and
            // direction changes above remain.
            setPlay(true);
        } catch (AudioPlayerException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized void setPosition(final long position) {
        if (!isAudioAvailable()) {
            return;
        }

        // Playback and recording are both stopped before seeking, and POSITION_CHANGED fires only
        // after the player accepts the position.
        setPlay(false);
        setRecord(false);

        try {
            mAudioPlayer.setPlaybackPosition(position);
            fireChangedEvent(EventType.POSITION_CHANGED);
        } catch (AudioPlayerException e) {
            throw new RuntimeException("Cannot set position on the MultiModal Editor playback component.", e);
        }
    }

    @Override
    public synchronized boolean isPlaying() {
        if (!isAudioAvailable()) {
            return false;
        } else {
            try {
                return mAudioPlayer.isPlaying();
            } catch (AudioPlayerException e) {
                throw new RuntimeException("Cannot figure if the MultiModal Editor playback component is playing.", e);
            }
        }
    }

    @Override
    public synchronized boolean isRecording() {
        try {
            // Recording means the dictation is not paused; this does not depend on whether audio
            // is available.
            return !mDictation.isPaused();
        } catch (InteractiveDictationException e) {
            throw new RuntimeException("A problem occured while checking if we are recording in interactive.", e);
        }
    }

    @Override
    public synchronized long getPosition() {
        if (!isAudioAvailable()) {
            return 0;
        } else {
            try {
                return mAudioPlayer.getPosition();
            } catch (AudioPlayerException e) {
                throw new RuntimeException("Cannot figure the position of the MultiModal Editor playback component.", e);
            }
        }
    }

    @Override
    public synchronized long getLength() {
        if (!isAudioAvailable()) {
            return 0;
        } else if (mLength != -1) {
            return mLength;
        } else {
            try {
                // For example, a player answer of 0 is returned but not cached, while 12000 is
                // cached and later calls return it without asking the player.
                Long audioLength = mAudioPlayer.getAudioLength();
                if (audioLength > 0) {
                    mLength = audioLength;
                }
                return audioLength;
            } catch (AudioPlayerException e) {
                throw new RuntimeException("Cannot figure the length of the MultiModal Editor playback component.", e);
            }
        }
    }

    @Override
    public synchronized byte[] getCopyOfAudio(final long startPosition, final long endPosition) {
        return null;
    }

    private synchronized boolean isAudioAvailable() {
        // Audio counts as available only when the file exists and is non-empty and the player also
        // reports it; the file is checked first, so the player is not queried for a missing or
        // empty file.
        if (!mAudioFile.exists() || mAudioFile.length() == 0) {
            return false;
        } else {
            try {
                return mAudioPlayer.isAudioAvailable();
            } catch (AudioPlayerException e) {
                throw new RuntimeException("Cannot figure audio is availble!", e);
            }
        }
    }

}
