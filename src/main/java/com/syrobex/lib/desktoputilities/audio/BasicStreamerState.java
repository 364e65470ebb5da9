/*
 * Coordinates a player and a recorder that share one audio buffer, and reports each change to
 * listeners as a StreamerEvent carrying the play and record flags, the length and the position.
 * Methods that change state are synchronized on the instance, while the flags are volatile so that
 * getters and stream observers can read them without the lock. Starting one streamer first stops
 * the other through the sibling setter, so callers can switch directly. Parked or closed states
 * refuse to start anything but still allow stopping. A Swing timer drives scrubbing, and push and
 * pop hand whole buffers to the Undoable when there is one.
 */
package com.syrobex.lib.desktoputilities.audio;

import StringUtilities.StringCheck;

import com.syrobex.lib.desktoputilities.audio.StreamerEvent.EventType;
import com.syrobex.lib.desktoputilities.audio.gainprovider.GainProviderUtilities;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.swing.Timer;

/**
 * The streamer state of a dictation: a player and a recorder over one shared audio buffer. Only one
 * of them streams at a time; scrubbing (fast forward, rewind) stops both and moves the position
 * until it is turned off. Over an undoable buffer, push puts the audio aside for a new empty
 * buffer and pop brings it back; with a restore directory the buffers are kept on disk.
 */
public class BasicStreamerState implements StreamerState {

    /** 16 kHz, 8-bit signed, mono, little-endian. */
    public static final AudioFormat DEFAULT_AUDIO_FORMAT = new AudioFormat(16000, 8, 1, true, false);

    /** Scrubbing moves this many seconds of audio on each tick. */
    private static final double SCRUB_SECONDS_PER_TICK = 0.5;
    /**
     * Timer delay; moving 0.5 s of audio every 100 ms makes scrubbing run at five times real time.
     */
    private static final int SCRUB_TICK_MS = 100;

    private final SoundStreamer mPlayer;
    private final SoundStreamer mRecorder;
    /**
     * Length, format and copies always come from the player's buffer, while the position comes
     * from whichever streamer is recording (see getPosition).
     */
    private final AudioBuffer mAudioBuffer;
    /**
     * Null when there is no undoable buffer, in which case push, pop and clearPush do nothing and
     * canPop returns false.
     */
    private final Undoable mUndoable;
    private final Dispatcher mDispatcher = new Dispatcher(Invoker.EVENT_THREAD_INVOKER);
    /**
     * Fires scrubOneTick every SCRUB_TICK_MS while scrubbing; it is created stopped and only
     * setScrub starts or stops it.
     */
    private final Timer mScrubTimer;

    /**
     * These flags are written only inside synchronized methods and read by unsynchronized getters.
     */
    private volatile boolean mPlaying;
    private volatile boolean mRecording;
    private volatile boolean mParked;
    private volatile boolean mClosed;
    /**
     * Read on each tick to choose the direction, so changing it while scrubbing reverses on the
     * next tick.
     */
    private volatile ScrubState mScrub = ScrubState.OFF;

    public BasicStreamerState(SoundStreamer player, SoundStreamer recorder) {
        // The player's buffer doubles as the undo stack only if it implements Undoable; otherwise
        // undo is off.
        this(player, recorder, player.getAudioBuffer() instanceof Undoable ? (Undoable) player.getAudioBuffer() : null);
    }

    /**
     * @param restoreDirectory where the buffers pushed aside are kept, or null to keep them in memory
     */
    public BasicStreamerState(Player player, Recorder recorder, UndoableAudioBufferImpl undoableAudioBuffer,
            String restoreDirectory) {
        mPlayer = player;
        mRecorder = recorder;
        mAudioBuffer = player.getAudioBuffer();
        // A blank restore directory keeps pushed buffers in the buffer itself; otherwise
        // PersistentUndoable wraps it and stores them on disk.
        mUndoable = StringCheck.isStringBlank(restoreDirectory) ? (Undoable) undoableAudioBuffer
                : new PersistentUndoable(this, undoableAudioBuffer, restoreDirectory);
        mScrubTimer = createScrubTimer();
        observe();
    }

    private BasicStreamerState(SoundStreamer player, SoundStreamer recorder, Undoable undoable) {
        mPlayer = player;
        mRecorder = recorder;
        mAudioBuffer = player.getAudioBuffer();
        mUndoable = undoable;
        mScrubTimer = createScrubTimer();
        observe();
    }

    /**
     * A streamer state over a new in-memory buffer in the default format, recording through the
     * default microphone gain.
     */
    public static BasicStreamerState build(Recorder.RecordAction recordAction) {
        UndoableAudioBufferImpl audioBuffer = new UndoableAudioBufferImpl(createDefaultAudioBuffer(null));
        // The same buffer is given to the player, the recorder and the undo stack, and a null
        // restore directory keeps everything in memory.
        return new BasicStreamerState(new Player(audioBuffer), new Recorder(audioBuffer, recordAction,
                GainProviderUtilities.createDefaultGainProvider()), audioBuffer, null);
    }

    /**
     * @return a buffer in the default format, kept in the restore directory, or in memory if it is
     *         blank
     */
    public static AudioBuffer createDefaultAudioBuffer(String restoreDirectory) {
        if (StringCheck.isStringBlank(restoreDirectory)) {
            return new AudioBufferImpl(DEFAULT_AUDIO_FORMAT);
        }
        try {
            return new MemoryMappedAudioBuffer(DEFAULT_AUDIO_FORMAT, restoreDirectory);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers of this factory need not declare
            // it.
            throw new IllegalStateException("Unable to create an audio buffer in " + restoreDirectory, e);
        }
    }

    /**
     * @return the directories beside the restore directory named after it with a number suffix,
     *         newest first
     */
    public static File[] getUndoStack(final File restoreDirectory) {
        File parent = restoreDirectory.getAbsoluteFile().getParentFile();
        File[] directories = parent == null ? null : parent.listFiles(new FileFilter() {
            public boolean accept(File file) {
                // The name is quoted and followed by one or more digits: for "restore", "restore1"
                // and "restore12" match but "restore" and "restoreA" do not.
                return file.isDirectory() && file.getName().matches(java.util.regex.Pattern.quote(restoreDirectory.getName()) + "\\d+");
            }
        });
        // listFiles returns null when the parent can't be listed, so an empty array is returned
        // instead.
        if (directories == null) {
            return new File[0];
        }
        Arrays.sort(directories, new Comparator() {
            public int compare(Object first, Object second) {
                // Comparing second to first sorts newest first; ties keep their listing order
                // since object sorting is stable.
                return Long.compare(((File) second).lastModified(), ((File) first).lastModified());
            }
        });
        return directories;
    }

    private void observe() {
        mPlayer.setObserver(new StreamObserver() {
            public void streamStateChanged() {
                fireChangedEvent(EventType.PLAY_STATE);
            }

            public void positionChanged() {
                fireChangedEvent(EventType.POSITION_CHANGED);
                // Playback that reaches the end is stopped; the check is repeated on the event
                // queue because play may have stopped or the position moved back before the task
                // runs.
                if (mPlaying && getPosition() >= getLength()) {
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            if (mPlaying && getPosition() >= getLength()) {
                                setPlay(false);
                            }
                        }
                    });
                }
            }
        });
        mRecorder.setObserver(new StreamObserver() {
            public void streamStateChanged() {
                fireChangedEvent(EventType.RECORD_STATE);
            }

            public void positionChanged() {
                fireChangedEvent(EventType.POSITION_CHANGED);
            }
        });
    }

    private Timer createScrubTimer() {
        return new Timer(SCRUB_TICK_MS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scrubOneTick();
            }
        });
    }

    private synchronized void scrubOneTick() {
        AudioFormat format = getAudioFormat();
        // The step is truncated to whole frames before scaling to bytes, so it stays on a frame
        // boundary: 16000 × 0.5 = 8000 frames × 1 byte = 8000 bytes in the default format.
        long step = (long) (format.getFrameRate() * SCRUB_SECONDS_PER_TICK) * format.getFrameSize();
        long position = getPosition() + (mScrub == ScrubState.REWIND ? -step : step);
        // Clamped to the buffer: rewinding from 3000 gives −5000, which becomes 0.
        mPlayer.setPosition(Math.max(0, Math.min(getLength(), position)));
        fireChangedEvent(EventType.POSITION_CHANGED);
    }

    public void fireChangedEvent(EventType type) {
        // Each event is a snapshot of the state at the moment it is fired.
        mDispatcher.dispatch(new StreamerEvent(type, isPlaying(), isRecording(), getLength(), getPosition()));
    }

    public AudioFormat getAudioFormat() {
        return mAudioBuffer.getAudioFormat();
    }

    public byte[] getCopyOfAudio(long startPosition, long endPosition) {
        // Positions are byte offsets: 8000 to 16000 copies 8000 bytes, half a second in the
        // default format.
        byte[] audio = new byte[(int) (endPosition - startPosition)];
        mAudioBuffer.copy(audio, (int) startPosition, audio.length);
        return audio;
    }

    /**
     * Recording stops playing and scrubbing, and drops the audio pushed aside.
     */
    public synchronized void setRecord(boolean record) {
        // Returns when nothing would change or a start is asked for while parked or closed;
        // stopping is never refused.
        if (record == mRecording || (record && (mParked || mClosed))) {
            return;
        }
        if (record) {
            setPlay(false);
            setScrub(ScrubState.OFF);
            // Recording drops the buffers pushed aside, so pop is no longer possible afterwards.
            clearPush();
            // Holds false if the line was unavailable, and the event below still fires so
            // listeners see it.
            mRecording = start(mRecorder);
        } else {
            mRecorder.stop();
            mRecording = false;
        }
        fireChangedEvent(EventType.RECORD_STATE);
    }

    public synchronized void setPlay(boolean play) {
        if (play == mPlaying || (play && (mParked || mClosed))) {
            return;
        }
        if (play) {
            // A no-op when not recording, since setRecord returns early on an unchanged flag.
            setRecord(false);
            mPlaying = start(mPlayer);
        } else {
            mPlayer.stop();
            mPlaying = false;
        }
        fireChangedEvent(EventType.PLAY_STATE);
    }

    private static boolean start(SoundStreamer streamer) {
        try {
            // Activates the line before streaming; an unavailable line is logged and reported as
            // false rather than thrown.
            streamer.activate();
            streamer.setStreaming(true);
            return true;
        } catch (LineUnavailableException e) {
            DebugUtilities.printException("Unable to start the " + streamer, e);
            return false;
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isRecording() {
        return mRecording;
    }

    /**
     * Moving stops recording; playing goes on from the new position.
     */
    public synchronized void setPosition(long position) {
        // Playing is remembered before both streamers stop, so only playback resumes at the new
        // position; recording does not.
        boolean playing = mPlaying;
        setRecord(false);
        setPlay(false);
        mPlayer.setPosition(position);
        setPlay(playing);
        fireChangedEvent(EventType.POSITION_CHANGED);
    }

    public synchronized void setScrub(ScrubState scrub) {
        // Turning scrubbing off is always allowed, even when parked or closed.
        if (scrub != ScrubState.OFF && (mParked || mClosed)) {
            return;
        }
        mScrub = scrub;
        if (scrub == ScrubState.OFF) {
            mScrubTimer.stop();
        } else {
            setRecord(false);
            setPlay(false);
            mScrubTimer.start();
        }
    }

    public ScrubState getScrub() {
        return mScrub;
    }

    /**
     * A parked state stops streaming and ignores play, record and scrub until it is unparked.
     */
    public synchronized void setPark(boolean park) {
        if (park) {
            // Unparking only clears the flag; nothing that was streaming before is restarted.
            StreamerStateUtilities.stopStreamer(this);
        }
        mParked = park;
    }

    public boolean isParked() {
        return mParked;
    }

    public long getLength() {
        return mAudioBuffer.getLength();
    }

    public boolean hasAudioContent() {
        return getLength() > 0;
    }

    public long getPosition() {
        return mRecording ? mRecorder.getPosition() : mPlayer.getPosition();
    }

    public void addListener(StreamerStateListener listener) {
        mDispatcher.addListener(listener);
    }

    public void removeListener(StreamerStateListener listener) {
        mDispatcher.removeListener(listener);
    }

    /**
     * Runs the task holding this instance's monitor, so it cannot interleave with the synchronized
     * setters.
     */
    public synchronized void invokeWithLock(Runnable runnable) {
        runnable.run();
    }

    public synchronized void clear() {
        StreamerStateUtilities.stopStreamer(this);
        // Streaming stops before the buffer is emptied, so no streamer is still active while it
        // changes.
        mAudioBuffer.clear();
        fireChangedEvent(EventType.STREAM_BUFFER_CHANGED);
    }

    public synchronized void close() {
        // Closing twice does nothing; the flag is set only after both streamers are closed.
        if (mClosed) {
            return;
        }
        StreamerStateUtilities.stopStreamer(this);
        mPlayer.close();
        mRecorder.close();
        mClosed = true;
    }

    public boolean isClosed() {
        return mClosed;
    }

    public synchronized void push() {
        if (mUndoable == null) {
            return;
        }
        StreamerStateUtilities.stopStreamer(this);
        // A persistent undo stack supplies its own buffer; otherwise a new in-memory buffer in the
        // current format takes over.
        mUndoable.push(mUndoable instanceof PersistentUndoable ? ((PersistentUndoable) mUndoable).createAudioBuffer()
                : new AudioBufferImpl(getAudioFormat()));
        fireChangedEvent(EventType.STREAM_BUFFER_CHANGED);
    }

    public synchronized void pop() {
        if (!canPop()) {
            return;
        }
        StreamerStateUtilities.stopStreamer(this);
        ((AudioBuffer) mUndoable.pop()).clear();
        fireChangedEvent(EventType.STREAM_BUFFER_CHANGED);
    }

    public boolean canPop() {
        return mUndoable != null && mUndoable.getUndoCount() > 0;
    }

    /** Drops the audio pushed aside */
    public synchronized void clearPush() {
        if (mUndoable != null) {
            mUndoable.clearUndo();
        }
    }
}
