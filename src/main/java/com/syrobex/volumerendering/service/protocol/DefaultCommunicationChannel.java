/*
 * Joins a separate reader and writer into one BlockingCommunicationChannel: peek and read go to
 * the BufferReader and write goes to the BufferWriter, with no state of its own.
 */
package com.syrobex.volumerendering.service.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;

public class DefaultCommunicationChannel implements BlockingCommunicationChannel {

    private final BufferWriter mMessageWriter;
    private final BufferReader mReader;

    public DefaultCommunicationChannel(BufferWriter writer, BufferReader reader) {
        mMessageWriter = writer;
        mReader = reader;
    }

    @Override
    public boolean peek() throws IOException {
        return mReader.peek();
    }

    @Override
    public int read(ByteBuffer byteBuffer) {
        return mReader.read(byteBuffer);
    }

    @Override
    public boolean write(ByteBuffer byteBuffer) {
        return mMessageWriter.write(byteBuffer);
    }
}
