/*
 * Streams bytes through a pair of ByteBuffers supplied by an RWByteBuffer, one read and one
 * written, each starting with the 16-byte header described below. A writer splits its source into
 * chunks no larger than the write data area. For each chunk it waits until the chunk-size header
 * is zero, copies the bytes and then sets the size. A reader spins until its read header shows a
 * nonzero size, copies out as much as fits and decrements the size until it is zero. A single
 * static watchdog thread polls every registered channel, swapping heartbeat flags and
 * disconnecting a channel whose peer stays quiet; after that any blocked read or write ends in an
 * IOException.
 */
package com.syrobex.volumerendering.service.protocol;

import com.syrobex.lib.logging.DebugUtilities;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

/**
 * Reads and Writes byte[] in buffers read and written by the given @{link RWByteBuffer}
 *
 * The configured RWByteBuffer read/write buffers consist of a header and data:
 *
 *          Header                                      data
 * +-----------+----------+------------+--------+-------------------+
 * | int       | int      | int        |        | byte[]            |
 * | connected | watchdog | chunk size | unused | buffer            |
 * | offset 0  | offset 4 | offset 8   |        | from offset 16    |
 * +-----------+----------+------------+--------+-------------------+
 */
public class ByteBufferCommunicationChannel implements BlockingCommunicationChannel {

    /**
     * Shared by all channels in the process; one polling thread serves every registered channel.
     */
    private static final WatchDogManager mWatchDogThread = new WatchDogManager();
    private static final int CONNECTED = 0;
    private static final int WATCHDOG = 4;
    private static final int CHUNK_SIZE = 8;
    private static final int DATA_START = 16;
    private ByteBuffer mSrcReadBuffer;
    private ByteBuffer mDstWriteBuffer;
    private volatile boolean mIsConnected = false;

    private final RWByteBuffer mRWByteBuffer;
    /**
     * Offset within the data area of the next unread byte of the current chunk; it returns to 0
     * once the chunk is used up.
     */
    private int mSrcReadPos = 0;
    /**
     * Nanoseconds left before the watchdog disconnects; reset to one second whenever the peer's
     * heartbeat flag is seen.
     */
    private int mWatchDogTimeout = ONE_SECOND;
    /**
     * Allow one read and one write at a time; a second concurrent call throws
     * IllegalStateException instead of waiting.
     */
    private AtomicBoolean mIsReading = new AtomicBoolean(false);
    private AtomicBoolean mIsWriting = new AtomicBoolean(false);

    private static final int ONE_SECOND = 1000000000;
    /**
     * Poll interval, in nanoseconds, of the spin loops that wait on header values.
     */
    private static final int PARK_NANOS = 100;

    public ByteBufferCommunicationChannel(int srcByteBufferSize, int dstByteBufferSize, RWByteBuffer rwByteBuffer)
        throws IOException {

        mRWByteBuffer = rwByteBuffer;
        // Each buffer gets DATA_START extra bytes, so the given sizes are the data areas alone;
        // the write data area is also the default chunk size.
        mSrcReadBuffer = mRWByteBuffer.createReadBuffer(srcByteBufferSize + DATA_START);
        mDstWriteBuffer = mRWByteBuffer.createtWriteBuffer(dstByteBufferSize + DATA_START);
        // A CONNECTED flag already set in the write header fails construction before the channel
        // is registered anywhere.
        if (mDstWriteBuffer.getInt(CONNECTED) == 1) {
            throw new IllegalStateException("Multiple " + (mRWByteBuffer.isServer() ? "server" : "client")
                    + "ByteBufferCommunicationChannels in the same process "
                    + "cannot connect to the same RWByteBuffer.");
        }
        mIsConnected = true;
        mDstWriteBuffer.putInt(CONNECTED, 1);

        // Registration comes after mIsConnected is set, because the watchdog drops any channel it
        // finds disconnected.
        mWatchDogThread.add(this);
    }

    public void disconnect() {
        // Runs only once; later calls do nothing. Clearing mIsConnected first makes the spin loops
        // in read and write throw IOException on their next check.
        if (mIsConnected) {
            DebugUtilities.printDebug("ByteBufferCommunicationChannel.disconnect");
            mIsConnected = false;

            // Both header flags are cleared before the buffers are closed, so the constructor's
            // CONNECTED check can pass for a later channel on the same write buffer.
            mDstWriteBuffer.putInt(WATCHDOG, 0);
            mDstWriteBuffer.putInt(CONNECTED, 0);

            mRWByteBuffer.closeReadBuffer();
            mRWByteBuffer.closeWriteBuffer();
        }
    }

    /**
     * Blocks until the read header announces a nonzero chunk size, then copies min(chunk size,
     * dst.remaining()) bytes from the current chunk offset. For example, a 100-byte chunk read
     * into a dst with 40 bytes free copies 40 bytes, leaves 60 in the header and moves mSrcReadPos
     * to 40; the next call copies from DATA_START + 40. The result is dst's position after the
     * copy, which equals the bytes copied only when dst started at 0.
     */
    public int read(ByteBuffer dst) throws IOException {

        if (!mIsReading.compareAndSet(false, true)) {
            throw new IllegalStateException("A read operation is already in progress!");
        }
        try {
            int bufferChunkSize = getValueFromReadBuffer(CHUNK_SIZE);
            int bytesRead = bufferChunkSize;
            if (bufferChunkSize > dst.remaining()) {
                bytesRead = dst.remaining();
            }
            int position = DATA_START + mSrcReadPos;
            // Setting the limit before the position keeps position within bounds whatever the
            // previous window was; put then copies exactly bytesRead bytes.
            mSrcReadBuffer.limit(position + bytesRead);
            mSrcReadBuffer.position(position);

            dst.put(mSrcReadBuffer);
            int newChunkSize = bufferChunkSize - bytesRead;
            // The reduced size is written back; once it reaches zero, a writeChunk waiting on that
            // header can send the next chunk.
            mSrcReadBuffer.putInt(CHUNK_SIZE, newChunkSize);

            // Advances within a partly read chunk; once the chunk is used up, the next one starts
            // at DATA_START again.
            mSrcReadPos = newChunkSize != 0 ? mSrcReadPos += bytesRead : 0;
            return dst.position();
        } catch (RuntimeException ex) {
            DebugUtilities.printException("ByteBufferCommunicationChannel.read algorithm problem", ex);
            throw ex;
        } finally {
            mIsReading.set(false);
        }
    }

    /**
     * Sends src in chunks of computeChunkSize bytes, each waiting until the previous one is
     * consumed; with a 100-byte data area, 250 bytes go out as 100, 100 and 50. An empty src sends
     * nothing. Returns true whenever it returns normally.
     */
    public boolean write(ByteBuffer src) throws IOException {

        if (!mIsWriting.compareAndSet(false, true)) {
            throw new IllegalStateException("A write operation is already in progress!");
        }
        try {
            int chunkSize = computeChunkSize(src);
            while (src.remaining() > 0) {
                writeChunk(src, chunkSize);
            }
            return true;
        } catch (RuntimeException ex) {
            DebugUtilities.printException("ByteBufferCommunicationChannel.write algorithm problem", ex);
            throw ex;
        } finally {
            mIsWriting.set(false);
        }
    }

    public boolean peek() throws IOException {
        // Non-blocking check: true while connected and a chunk, or its unread remainder, is
        // announced.
        return mIsConnected && mSrcReadBuffer.getInt(CHUNK_SIZE) != 0;
    }

    /**
     * Override me to have a different chunk size than the default one.
     */
    public int computeChunkSize(ByteBuffer src) {
        // Defaults to the write data area, that is, the dstByteBufferSize given to the
        // constructor.
        return mDstWriteBuffer.capacity() - DATA_START;
    }

    /**
     * Waits for a zero chunk-size header, copies up to chunkSize bytes from the buffer and
     * publishes their count. The buffer's limit is narrowed so put copies only those bytes, then
     * restored, which leaves its position past the bytes sent.
     */
    public void writeChunk(ByteBuffer byteBufferParm, int chunkSize) throws IOException {

        waitForZero(CHUNK_SIZE);
        int orignalByteBufferLimit = byteBufferParm.limit();
        int newBufferByteCapacity = chunkSize < byteBufferParm.remaining() ? chunkSize : byteBufferParm.remaining();

        mDstWriteBuffer.position(DATA_START);
        mDstWriteBuffer.limit(DATA_START + newBufferByteCapacity);
        byteBufferParm.limit(byteBufferParm.position() + newBufferByteCapacity);
        mDstWriteBuffer.put(byteBufferParm);
        // The size is stored after the data, since a nonzero size is what the reading side waits
        // for.
        mDstWriteBuffer.putInt(CHUNK_SIZE, newBufferByteCapacity);
        byteBufferParm.limit(orignalByteBufferLimit);
    }

    /**
     * Returns the chunk size currently announced in the read buffer header.
     */
    public int getReaderChunkSize() {
        return mSrcReadBuffer.getInt(CHUNK_SIZE);
    }

    /**
     * Spins, parking briefly between checks, until the int at pos in the read header is nonzero; a
     * disconnect ends the wait with an IOException.
     */
    private int getValueFromReadBuffer(int pos) throws IOException {

        while (true) {
            if (!mIsConnected) {
                DebugUtilities.printDebug("getValueFromReadBuffer ByteBufferCommunicationChannel disconnected");
                throw new IOException("getValueFromReadBuffer ByteBufferCommunicationChannel disconnected");
            }
            int value = mSrcReadBuffer.getInt(pos);
            if (value != 0) {
                return value;
            }
            LockSupport.parkNanos(PARK_NANOS);
        }
    }

    /**
     * Counterpart of getValueFromReadBuffer on the write header: waits for the value at pos to
     * become zero.
     */
    private void waitForZero(int pos) throws IOException {
        while (true) {
            if (!mIsConnected) {
                DebugUtilities.printDebug("waitForZero ByteBufferCommunicationChannel disconnected");
                throw new IOException("waitForZero ByteBufferCommunicationChannel disconnected");
            }
            if (mDstWriteBuffer.getInt(pos) == 0) {
                return;
            }
            LockSupport.parkNanos(PARK_NANOS);
        }
    }

    /**
     * Called by the watchdog thread on each tick with its park time in nanoseconds. It raises this
     * side's heartbeat flag, then consumes the peer's flag: a set flag resets the timeout and is
     * cleared, a clear flag costs parkTime. With the 250 ms tick, 1,000,000,000 - 4 × 250,000,000
     * = 0, so four ticks in a row without a heartbeat disconnect the channel.
     */
    private void checkWatchDog(long parkTime) {
        mDstWriteBuffer.putInt(WATCHDOG, 1);
        if (mSrcReadBuffer.getInt(WATCHDOG) == 0) {
            // The compound assignment narrows the long result back to int; the values involved
            // stay within int range.
            mWatchDogTimeout -= parkTime;
        } else {
            mWatchDogTimeout = ONE_SECOND;
            mSrcReadBuffer.putInt(WATCHDOG, 0);
        }
        if (mWatchDogTimeout <= 0) {
            disconnect();
        }
    }

    /**
     * Supplies the two buffers, each a header plus data, and closes them on disconnect; in this
     * class isServer only changes the wording of the constructor's error message.
     */
    public interface RWByteBuffer {

        ByteBuffer createReadBuffer(int capacity) throws IOException;

        ByteBuffer createtWriteBuffer(int capacity) throws IOException;

        void closeReadBuffer();

        void closeWriteBuffer();

        boolean isServer();
    }

    /**
     * Background poller for all channels. mRunning and the queue are handled under this object's
     * lock, so a new thread starts only after the previous one has found the queue empty.
     */
    private static final class WatchDogManager implements Runnable {

        public LinkedBlockingQueue mChannels = new LinkedBlockingQueue();

        private boolean mRunning = false;

        /**
         * The thread starts only when no watchdog thread is running.
         */
        public synchronized void add(ByteBufferCommunicationChannel channel) {
            mChannels.add(channel);
            if (!mRunning) {
                mRunning = true;
                startThread();
            }
        }

        /**
         * Clears mRunning when the queue is empty, which ends the loop and lets the next add start
         * a fresh thread; because add shares the lock, a channel added at that moment still gets a
         * thread.
         */
        private synchronized boolean hasChannels() {
            if (mChannels.size() == 0) {
                mRunning = false;
            }
            return mRunning;
        }

        public void startThread() {
            new Thread(this, "ByteBufferCommunicationChannelWatchDog").start();
        }

        public void run() {
            long parkTime = 250000000L;
            while (hasChannels()) {
                // The queue's iterator tolerates concurrent add calls, so a channel registered
                // during a pass is picked up in this pass or the next.
                for (Iterator iterator = mChannels.iterator(); iterator.hasNext(); ) {
                    ByteBufferCommunicationChannel next = (ByteBufferCommunicationChannel)iterator.next();
                    // Disconnected channels are dropped here, the only place channels leave the
                    // queue.
                    if (!next.mIsConnected) {
                        iterator.remove();
                    } else {
                        next.checkWatchDog(parkTime);
                    }
                }
                LockSupport.parkNanos(parkTime);
            }
        }
    }
}
