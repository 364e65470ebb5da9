package com.syrobex.lib.desktoputilities.audio;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFormat;

/**
 * In-memory audio buffer whose contents are read and written through an input stream and an output stream.
 * <p/>
 * Both streams share a single position. The buffer keeps track of the length of the data written so far;
 * data beyond this length is considered garbage.
 */
public abstract class AbstractAudioBuffer implements AudioBuffer {

    private final InputStream mInputStream;
    private final OutputStream mOutputStream;
    private final AudioFormat mFormat;
    private AtomicLong mPosition = new AtomicLong(0);

    /**
     * Hard limit on the amount of bytes that the input stream client can read through the stream.
     */
    private AtomicLong mDataLength = new AtomicLong(0);

    public AbstractAudioBuffer(AudioFormat format) {
        // Reads go through readImpl, so end of data and position handling are up to the subclass.
        mInputStream = new InputStream() {
            @Override
            public int read() throws IOException {
                return readImpl();
            }
        };

        mOutputStream = new OutputStream() {
            @Override
            public void write(int value) throws IOException {
                writeImpl(value);
            }
        };

        mFormat = format;
    }

    @Override
    public final AudioFormat getAudioFormat() {
        return mFormat;
    }

    /**
     * Sets the position for reading or writing the buffer.<br>
     * The position is rounded down to a frame boundary of the audio format.
     *
     *  @throws ArrayIndexOutOfBoundsException if the rounded position is negative or beyond the buffer's length
     */
    @Override
    public synchronized void setPosition(long position) {
        mPosition.set(validatePosition(position));
    }

    @Override
    public final long getPosition() {
        return mPosition.get();
    }

    @Override
    public final long getLength() {
        return mDataLength.get();
    }

    @Override
    public final InputStream getInputStream() {
        return mInputStream;
    }

    @Override
    public final OutputStream getOutputStream() {
        return mOutputStream;
    }

    @Override
    public synchronized void clear() {
        mPosition.set(0);
        mDataLength.set(0);
    }

    public abstract int readImpl() throws IOException;

    public abstract void writeImpl(int value) throws IOException;

    /**
     * Length only ever grows here; a smaller value is ignored, and only clear resets it to zero.
     */
    public final void setLength(long lengthValue) {
        final long previous = mDataLength.get();
        mDataLength.set(Math.max(lengthValue, previous));
    }

    public final long getPositionAndIncrement() {
        return mPosition.getAndIncrement();
    }

    /**
     * offset plus count is int arithmetic and can overflow to a negative sum that passes this
     * check.
     */
    public final void checkCopyLength(int offset, int count) {
        Preconditions.checkArgument((offset + count) <= getLength(), "Trying to copy more audio data than is available.");
    }

    private long validatePosition(long positionTemp) {
        // Rounds toward zero to a frame boundary: with a frame size of 4, 10 becomes 8, while -3
        // stays -3 and is then rejected below.
        long position = positionTemp - positionTemp % mFormat.getFrameSize();

        long length = mDataLength.get();

        // Equal to the length is allowed, so a position at the end of the data is valid and a
        // following write appends.
        if (position < 0 || position > length)
            throw new ArrayIndexOutOfBoundsException("positionTemp value (" + position
                    + ") exceeds the size of the buffer (" + length + ").");

        return position;
    }
}
