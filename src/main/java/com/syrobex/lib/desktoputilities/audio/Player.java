/*
 * Plays an audio buffer through a Java Sound source line. preActivateSpi opens a line in the
 * buffer's format and notes where the buffer starts. The callable from buildActivityCallable then
 * reads up to ten frames at a time from the buffer's input stream and writes them to the line only
 * as fast as the line has room. The reported position comes from the line's frame counter while
 * the line is open, shifted by the start position, and otherwise from the buffer itself. When the
 * stream ends the loop waits for the line to play out; on exit the line is stopped, the position
 * reached is saved into the buffer and the line is closed.
 */
package com.syrobex.lib.desktoputilities.audio;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.AbstractCancellableCallable;
import com.syrobex.tools.lib.concurrent.AbstractCancellableCallable.CancelledException;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ConcurrentModificationException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class Player extends AbstractSoundStreamer {

    /**
     * Created and opened in preActivateSpi; every read and write of it happens under the line
     * lock.
     */
    private SourceDataLine mSourceDataLine;
    /**
     * Buffer position at activation; go refuses to run if the buffer has moved since then.
     */
    private long mStartLocation;
    private long mCurrentOffset;

    public Player(AudioBuffer audioBuffer) {
        super(audioBuffer);
    }

    @Override
    public void preActivateSpi() throws LineUnavailableException {
        // Building and opening under the line lock keeps readers that take the same lock from
        // seeing the new line before it is open.
        synchronized (getLineLock()) {
            AudioFormat audioFormat = mSharedAudioBuffer.getAudioFormat();
            mSourceDataLine = buildSourceDataLine();
            mSourceDataLine.open(audioFormat);
        }

        mStartLocation = mSharedAudioBuffer.getPosition();

        // The line counts frames from zero, so its position is shifted by the buffer's start position.
        mCurrentOffset = -mSharedAudioBuffer.getPosition();
    }

    @Override
    public long getPosition() {
        synchronized (getLineLock()) {
            DataLine dataLine = getLine();
            if (dataLine != null && dataLine.isOpen()) {

                // What frame of the entire buffer in general we are currently at
                AudioFormat audioFormat = mSharedAudioBuffer.getAudioFormat();
                long absoluteFrame = dataLine.getLongFramePosition();
                long absoluteByte = absoluteFrame * audioFormat.getFrameSize();

                // Example: activation at buffer position 4000, frame size 4, line at frame 100
                // gives 400 bytes, and 400 - (-4000) = 4400.
                long time = absoluteByte - mCurrentOffset;

                // The clamp keeps the value inside the buffer, which drain relies on because it
                // waits until the position equals the length exactly.
                long output = Math.max(0, time);
                return Math.min(mSharedAudioBuffer.getLength(), output);
            }

            // Cannot use the line position. Let's get it from the buffer. Might not be as precise.
            return mSharedAudioBuffer.getPosition();
        }
    }

    @Override
    public DataLine getLine() {
        return getSourceDataLine();
    }

    @Override
    public SoundStreamerType getType() {
        return SoundStreamerType.PLAYER;
    }

    @Override
    public String toString() {
        return "Player at " + mSharedAudioBuffer.getAudioFormat();
    }

    // -----------------------------------------------------------------------
    // Private methods
    // -----------------------------------------------------------------------

    private SourceDataLine buildSourceDataLine() throws LineUnavailableException {
        return AudioSystem.getSourceDataLine(mSharedAudioBuffer.getAudioFormat());
    }

    private SourceDataLine getSourceDataLine() {
        synchronized (getLineLock()) {
            return mSourceDataLine;
        }
    }

    /**
     * Each call returns a new callable. callSpi logs every exception, including cancellation, and
     * returns null, so it never throws to whoever runs it.
     */
    @Override
    public CancellableCallable buildActivityCallable() {
        return new AbstractCancellableCallable() {
            @Override
            public Void callSpi() {
                try {
                    go();
                } catch (LineUnavailableException e) {
                    DebugUtilities.printException("Error in player loop", e);
                } catch (IOException e) {
                    DebugUtilities.printException("Error in player loop", e);
                } catch (InterruptedException e) {
                    DebugUtilities.printError("Someone called interrupted on the player thread. This has been known to " +
                            "cause instability! Don't interrupt this thread.");
                } catch (CancelledException e) {
                    DebugUtilities.printTrace("Player thread was cancelled");
                } catch (Throwable e) {
                    DebugUtilities.printException("Unexpected error in player loop", e);
                }

                return null;
            }

            private void go() throws LineUnavailableException, IOException, InterruptedException, CancelledException {
                long startLocation = mSharedAudioBuffer.getPosition();
                // The buffer must still be at the position noted in preActivateSpi. A mismatch
                // throws before the try below, and callSpi logs it as an unexpected error.
                if (mStartLocation != startLocation) {
                    throw new ConcurrentModificationException("Someone has modified the mAudioBuffer concurrenctly.");
                }

                try {
                    int frameSize = mSharedAudioBuffer.getAudioFormat().getFrameSize();
                    InputStream inputStream = mSharedAudioBuffer.getInputStream();

                    // We read in chunks of 10 frames
                    byte[] buffer = new byte[10 * frameSize];
                    int bytesRead = -1;
                    while (true) {
                        // The position is always changing, so fire it
                        firePositionChangedIfNeeded();

                        checkLock();
                        checkCancelled();

                        // Reads no more than the line can take right now, at most ten frames, so
                        // the write below need not block.
                        int numBytesRequired = Math.min(getAvailable(), buffer.length);

                        // The line is full, so poll again after 1 ms, checking pause and cancel on
                        // each pass.
                        if (numBytesRequired == 0) {
                            Thread.sleep(1);
                            continue;
                        }

                        // Re-checking the pause lock under this object's monitor skips the read if
                        // a pause took hold after checkLock returned, so no bytes are taken from
                        // the stream while paused.
                        synchronized (Player.this) {
                            if (mPauseLocker.isLocked()) {
                                continue;
                            }
                            bytesRead = inputStream.read(buffer, 0, numBytesRequired);
                        }
                        // At end of stream, wait for the queued audio to play out, then keep
                        // looping; the callable stays alive until it is cancelled.
                        if (bytesRead == -1) {
                            drainBuffer();
                            continue;
                        }

                        writeBytes(buffer, bytesRead);
                    }
                } finally {
                    // cleanUp runs however the loop ends, including cancellation and I/O errors.
                    cleanUp();
                }
            }

            // This only waits and does not throw on cancel, so callers follow it with
            // checkCancelled.
            public void checkLock() throws InterruptedException {
                while (mPauseLocker.isLocked() && !isCancelled()) {
                    Thread.sleep(1);
                }
            }

            private void drainBuffer() throws InterruptedException, CancelledException {
                drain();
                firePositionChanged();

                // Pause briefly once playback has reached the end of the buffer.
                if (mSharedAudioBuffer.getPosition() == mSharedAudioBuffer.getLength()) {
                    Thread.sleep(1);
                }
            }

            private void drain() throws InterruptedException, CancelledException {
                while (bytesLeft()) {
                    Thread.sleep(10);
                    checkCancelled();

                    // We are draining so continue to notify listeners. This will happen if we reach
                    // the end of the stream and there are still samples playing.
                    firePositionChangedIfNeeded();
                }
            }

            // True until the clamped position equals the buffer length. Because getPosition caps
            // at the length, this ends once the line has played the last byte; with the line
            // closed, it compares the buffer's own position instead.
            private boolean bytesLeft() {
                long position = getPosition();
                long length = mSharedAudioBuffer.getLength();
                if (position == length) {
                    return false;
                }

                return true;
            }

            // Writes the chunk in pieces no larger than the line's free space, sleeping 10 ms
            // while the line is full and checking pause and cancel between pieces. Example: with
            // 40 bytes read and 16 free, it writes 16, then the remaining 24 as room appears.
            private int writeBytes(byte[] buffer, int bytesRead) throws InterruptedException, CancelledException {
                int totalBytesWritten = 0;

                while (totalBytesWritten != bytesRead) {
                    checkLock();
                    checkCancelled();

                    int numBytesRequired = Math.min(getAvailable(), bytesRead - totalBytesWritten);
                    if (numBytesRequired == 0) {
                        Thread.sleep(10);
                        continue;
                    }

                    int bytesWritten;
                    synchronized (getLineLock()) {
                        bytesWritten = getSourceDataLine().write(buffer, totalBytesWritten, numBytesRequired);
                    }

                    totalBytesWritten += bytesWritten;
                }

                return totalBytesWritten;
            }

            // Returns the number of bytes the line can accept without blocking.
            private int getAvailable() {
                synchronized (getLineLock()) {
                    return getSourceDataLine().available();
                }
            }

            private void cleanUp() {
                synchronized (getLineLock()) {
                    mSourceDataLine.stop();
                }

                // The position must be read while the line is still open; after close, getPosition
                // would just return the buffer's own position.
                mSharedAudioBuffer.setPosition(getPosition());

                firePositionChangedIfNeeded();

                // Failures while closing are ignored, so cleanUp itself does not throw from here.
                try {
                    getLine().close();
                } catch (Exception ignore) {
                    // Ignore, just make sure the line is closed
                }
            }
        };
    }
}
