/*
 * Supplies a FoviaSession with a ByteBufferCommunicationChannel backed by a memory-mapped file. It
 * has no message consumer, and it disconnects that channel when resources are released.
 */
package com.syrobex.volumerendering.service.protocol;

import com.syrobex.volumerendering.lib.memory.MappedRWByteBuffer;

import java.io.IOException;

public class MappedByteBufferCommunicationChannelProvider implements FoviaSession.BlockingCommunicationChannelProvider {

	private static final int SERVER_WRITE_BUFFER_SIZE = 16 * 1024 * 1024;
	private final static int SERVER_READ_BUFFER_SIZE = 1024;

    private final ByteBufferCommunicationChannel mCommunicationChannel;

	public MappedByteBufferCommunicationChannelProvider(final String fileName,
			final boolean channelTwo) throws IOException {
		// channelTwo swaps the two sizes. With true, reads get 1 KiB and writes 16 MiB; with
		// false, the reverse. The two settings mirror each other.
		final int readBufferSize = channelTwo ? SERVER_READ_BUFFER_SIZE
				: SERVER_WRITE_BUFFER_SIZE;
		final int writeBufferSize = channelTwo ? SERVER_WRITE_BUFFER_SIZE
				: SERVER_READ_BUFFER_SIZE;
        mCommunicationChannel = new ByteBufferCommunicationChannel(readBufferSize,
                writeBufferSize, new MappedRWByteBuffer(fileName, channelTwo));
	}

    @Override
    public BlockingCommunicationChannel getBlockingCommunicationChannel() {
        return mCommunicationChannel;
	}

    @Override
    public MessageConsumer getMessageConsumer() {
        // Sessions built on this provider report a null consumer from
        // FoviaSession.getMessageConsumer.
        return null;
	}

    @Override
    public void releaseResources() {
        mCommunicationChannel.disconnect();
	}
}
