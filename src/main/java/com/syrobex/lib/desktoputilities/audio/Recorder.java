/*
 * Records from a capture line into the shared audio buffer. preActivateSpi picks a line, raises
 * the microphone volume to a minimum if it can, runs the caller's RecordAction and opens the line
 * in the buffer's format. resume flushes the line before the base class resumes. The callable from
 * buildActivityCallable wraps the line in a stream built with the gain provider, waits until
 * captured bytes are available, reads up to 512 frames and appends them to the buffer's output
 * stream, dropping data read while paused. The reported position is simply the buffer's position.
 */
package com.syrobex.lib.desktoputilities.audio;

import com.syrobex.lib.desktoputilities.audio.gainprovider.GainProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.AbstractCancellableCallable;
import com.syrobex.tools.lib.concurrent.AbstractCancellableCallable.CancelledException;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ConcurrentModificationException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class Recorder extends AbstractSoundStreamer {
    /**
     * Chosen and opened in preActivateSpi under the line lock; getLine returns it under the same
     * lock.
     */
    private TargetDataLine mTargetDataLine;
    /**
     * Buffer position at activation, checked again when the loop starts.
     */
    private long mStartLocation;
    private final RecordAction mRecordAction;
    /**
     * Supplies both the minimum microphone volume and the gain passed to the capture stream.
     */
    private final GainProvider mInitialGainProvider;

    public Recorder(AudioBuffer audioBuffer, RecordAction recordAction, GainProvider initialGainProvider) {
        super(audioBuffer);
        mRecordAction = recordAction;
        mInitialGainProvider = initialGainProvider;
    }

    @Override
    public void preActivateSpi() throws LineUnavailableException {
        // Everything here holds the line lock, so getLine blocks until the action has run and the
        // line is open.
        synchronized (getLineLock()) {
            mTargetDataLine = findLine();

            // Done before opening the line; failures to find or set a volume control are only
            // logged.
            ensureMinimumMicrophoneVolume();
            mRecordAction.doPreActivateAction();
            mTargetDataLine.open(mSharedAudioBuffer.getAudioFormat());

            mStartLocation = mSharedAudioBuffer.getPosition();
        }
    }

    @Override
    public void resume() {
        RecorderUtilities.printOutAllMixersOnce();
        // Flushing discards audio the line captured before resuming, so that audio is not written
        // into the buffer.
        getLine().flush();

        super.resume();
    }

    @Override
    public long getPosition() {
        // Unlike Player, this does not consult the line at all.
        return mSharedAudioBuffer.getPosition();
    }

    @Override
    public SoundStreamerType getType() {
        return SoundStreamerType.RECORDER;
    }

    @Override
    public String toString() {
        return "Recorder at " + mSharedAudioBuffer.getAudioFormat();
    }

    /**
     * Prefers the first supported recording mixer and its first target line; with no such mixer it
     * falls back to the default target line for the buffer's format. The returned line is not yet
     * open.
     */
    private TargetDataLine findLine() throws LineUnavailableException {
        final Mixer mixer = RecorderUtilities.findFirstRecordingMixer(RecorderUtilities.findSupportedRecordableMixers());
        if (mixer == null) {
            DebugUtilities.printTrace("================== Could not find a supported microphone ================");
            DebugUtilities.printTrace("Will try to use the default recording device instead:");
            final TargetDataLine defaultDataLine = AudioSystem.getTargetDataLine(getAudioBuffer().getAudioFormat());
            DebugUtilities.printTrace("  Found default device: " + defaultDataLine.getLineInfo().toString());
            DebugUtilities.printTrace("=========================================================================");
            return defaultDataLine;
        }
        DebugUtilities.printDebug("====================== This is the chosen mixer =========================");
        RecorderUtilities.printOutMixerDetails(mixer, RecorderUtilities.DEBUG_PRINTER);

        final Line.Info[] targetLineInfos = mixer.getTargetLineInfo();
        if (targetLineInfos.length == 0) {
            // hopefully this should NEVER happen
            throw new IllegalStateException("Should never happen! This microphone appears to not be able to record!");
        }
        DebugUtilities.printTrace("Will use target line: " + targetLineInfos[0]);
        DebugUtilities.printTrace("=========================================================================");
        // If this line is not a TargetDataLine, the cast throws ClassCastException out of
        // preActivateSpi.
        return (TargetDataLine) mixer.getLine(targetLineInfos[0]);
    }

    @Override
    public DataLine getLine() {
        synchronized (getLineLock()) {
            return mTargetDataLine;
        }
    }

    @Override
    public CancellableCallable buildActivityCallable() {
        return new AbstractCancellableCallable() {

            // Every throwable is logged here and null is returned, so the callable itself does not
            // fail.
            @Override
            public Void callSpi() throws Exception {
                try {
                    go();
                } catch (InterruptedException e) {
                    DebugUtilities.printError("Someone called interrupted on the recorder thread. This has been known to " +
                            "cause instability! Don't interrupt this thread.");
                } catch (CancelledException e) {
                    DebugUtilities.printTrace("Recorder thread was cancelled");
                } catch (IOException e) {
                    DebugUtilities.printException("Unexpected IOException in Recorder", e);
                } catch (Throwable e) {
                    DebugUtilities.printException("Unexpected Throwable in Recorder", e);
                }
                return null;
            }

            private void go() throws IOException, InterruptedException, CancelledException {
                long startLocation = mSharedAudioBuffer.getPosition();
                if (mStartLocation != startLocation) {
                    throw new ConcurrentModificationException("Someone has modified the mAudioBuffer concurrently.");
                }

                AudioInputStream stream = RecorderUtilities.createAudioInputStream((TargetDataLine) getLine(), mInitialGainProvider);

                // We give a new buffer every 512 frames
                int numOfFrames = 512;

                // Get a byte[] representing 512 frames
                int bytesPerFrame = mSharedAudioBuffer.getAudioFormat().getFrameSize();
                // Example: 16-bit stereo has a frame size of 4, giving a 2048-byte buffer.
                byte[] buffer = new byte[numOfFrames * bytesPerFrame];

                try {
                    int bytesRead;
                    OutputStream outputStream = mSharedAudioBuffer.getOutputStream();
                    while (true) {
                        checkLock();
                        checkCancelled();

                        // Waits in 10 ms steps until the stream has bytes, so the read below does
                        // not wait on the line.
                        waitForBytes(stream);

                        // The position is always changing, so fire it
                        firePositionChangedIfNeeded();

                        synchronized (getLineLock()) {
                            // The 512 frames byte[] might not actually be filled up at the end.
                            int safeLength = Math.min(buffer.length, stream.available());

                            // Reading at most what is available keeps the read from blocking while
                            // the line lock is held.
                            bytesRead = stream.read(buffer, 0, safeLength);
                        }

                        // Nothing was read, so loop back and wait again.
                        if (bytesRead == -1 || bytesRead == 0) {
                            continue;
                        }

                        // A read must hold whole frames. A partial frame throws, which callSpi
                        // logs, and the finally still closes the stream.
                        if (bytesRead % mSharedAudioBuffer.getAudioFormat().getFrameSize() != 0) {
                            throw new IllegalStateException();
                        }

                        // Checked under this object's monitor, so a chunk read while the pause
                        // lock is held is dropped instead of written and paused audio does not
                        // reach the buffer.
                        synchronized (Recorder.this) {
                            if (mPauseLocker.isLocked()) {
                                continue;
                            }
                            outputStream.write(buffer, 0, bytesRead);
                        }

                        firePositionChangedIfNeeded();
                    }

                } finally {
                    // The stream is closed on every exit from the loop, including cancel and
                    // errors.
                    cleanUp(stream);
                }
            }

            public void checkLock() throws InterruptedException {
                while (mPauseLocker.isLocked() && !isCancelled()) {
                    Thread.sleep(1);
                }
            }

            private void cleanUp(AudioInputStream audioInputStream) {
                try {
                    audioInputStream.close();
                } catch (Exception ignore) {
                    // Ignore, we are closing.
                }
            }

            // Polls available() under the line lock every 10 ms; between polls it throws
            // CancelledException on cancel and waits out any pause.
            private void waitForBytes(AudioInputStream stream) throws IOException, InterruptedException, CancelledException {
                while (true) {
                    synchronized (getLineLock()) {
                        if (stream.available() > 0) {
                            return;
                        }
                    }
                    Thread.sleep(10);
                    checkCancelled();
                    checkLock();
                }
            }

        };
    }

    /**
     * Only the two volume-control exceptions are caught and logged, so activation goes on at the
     * current volume; LineUnavailableException is not caught and leaves preActivateSpi.
     */
    private void ensureMinimumMicrophoneVolume() throws LineUnavailableException {
        try {
            final float minimumVolume = mInitialGainProvider.getGain();
            DebugUtilities.printTrace("Ensuring that microphone volume is at least at " + RecorderUtilities.toPercentageString(minimumVolume) + ".");
            RecorderUtilities.ensureMinimumVolume(minimumVolume);
        } catch (NoPortMixerFoundException e) {
            printEnsureVolumeException(e);
        } catch (VolumeControlException e) {
            printEnsureVolumeException(e);
        }
    }

    private static void printEnsureVolumeException(Exception e) {
        DebugUtilities.printException("Unable to ensure minimum volume level.", e);
    }

    /**
     * Hook run by preActivateSpi while it holds the line lock, after the line is found and the
     * volume check, and before the line is opened.
     */
    public interface RecordAction {
        /**
         * Do an action when the recorder is about to be activated
         */
        void doPreActivateAction();
    }
}
