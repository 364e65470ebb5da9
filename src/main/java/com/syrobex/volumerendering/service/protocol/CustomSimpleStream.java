/*
 * Binds a native stream object to a BlockingCommunicationChannel. The constructor asks native code
 * for a stream with the given buffer lengths, passing itself, and keeps the returned handle. The
 * private read, flush and peek methods forward to the channel.
 */
package com.syrobex.volumerendering.service.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;

public class CustomSimpleStream {

    private static native void initializeNative();

    private static native long newISimpleStream(CustomSimpleStream customSimpleStream, int readBufferLen, int writeBufferLen);

    private static native void deleteISimpleStream(long simpleStreamPtr);

    private final BlockingCommunicationChannel mCommunicationChannel;
    private final long mSimpleStreamPtr;

    static {
        // Native setup runs once, when the class loads and before any stream is created.
        CustomSimpleStream.initializeNative();
    }

    public CustomSimpleStream(BlockingCommunicationChannel communicationChannel, int readBufferLen, int writeBufferLen) {
        mCommunicationChannel = communicationChannel;
        mSimpleStreamPtr = newISimpleStream(this, readBufferLen, writeBufferLen);
    }

    public long getSimpleStreamPtr() {
        return mSimpleStreamPtr;
    }

    public void deleteCustomSimpleStream() {
        deleteISimpleStream(mSimpleStreamPtr);
    }

    private int read(ByteBuffer dst) throws IOException {
        // Clearing first lets the channel fill dst from position 0, so a channel that returns
        // dst's position, as ByteBufferCommunicationChannel does, reports the byte count.
        dst.clear();
        return mCommunicationChannel.read(dst);
    }

    private void flush(ByteBuffer byteBuffer, int lastIndex) throws IOException {
        // Sends bytes 0 to lastIndex - 1; a false result from the channel becomes an IOException.
        byteBuffer.rewind();
        byteBuffer.limit(lastIndex);
        boolean isWriteSuccessful = mCommunicationChannel.write(byteBuffer);
        if (!isWriteSuccessful) {
            throw new IOException("Unsuccessfull write.");
        }
    }

    private boolean peek() throws IOException {
        return mCommunicationChannel.peek();
    }
}
