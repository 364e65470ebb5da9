/*
 * Base for Fovia stream sessions that draws its channel and message consumer from a
 * BlockingCommunicationChannelProvider. At construction it wraps the provider's blocking channel
 * in a CustomSimpleStream with the given read and write buffer sizes. destroy releases only the
 * provider's resources, so the stream is freed separately through deleteCustomSimpleStream.
 */
package com.syrobex.volumerendering.service.protocol;

public abstract class FoviaSession implements StreamSession {

	public interface BlockingCommunicationChannelProvider {

        BlockingCommunicationChannel getBlockingCommunicationChannel();

        MessageConsumer getMessageConsumer();

        void releaseResources();
    }

    private final CustomSimpleStream mCustomSimpleStream;
	private final BlockingCommunicationChannelProvider mProvider;

    public FoviaSession(BlockingCommunicationChannelProvider provider, int foviaReadBufferSize, int foviaWriteBufferSize) {
        mProvider = provider;
		// The provider must already hand out its channel here, since the stream is built once and
		// kept for the session's lifetime.
		mCustomSimpleStream = new CustomSimpleStream(mProvider.getBlockingCommunicationChannel(), foviaReadBufferSize,
				foviaWriteBufferSize);
	}

    @Override
	public final StreamType getStreamType() {
        return StreamType.FOVIA_STREAM;
	}

    @Override
	public final MessageConsumer getMessageConsumer() {
        return mProvider.getMessageConsumer();
    }

    @Override
    public void destroy() {
        mProvider.releaseResources();
	}

    public final long getCustomSimpleStreamPtr() {
        return mCustomSimpleStream.getSimpleStreamPtr();
	}

    public final void deleteCustomSimpleStream() {
        mCustomSimpleStream.deleteCustomSimpleStream();
	}


}
