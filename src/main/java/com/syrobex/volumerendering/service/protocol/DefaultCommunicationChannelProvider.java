/*
 * Assembles the channel for the FOVIA stream. Outgoing buffers go through a DefaultBufferWriter on
 * the given Netty channel, and incoming data is read from a QueuingChannelBufferReader whose
 * message consumer is handed out by getMessageConsumer. Every call returns the same channel
 * instance.
 */
package com.syrobex.volumerendering.service.protocol;

import org.jboss.netty.channel.Channel;

public class DefaultCommunicationChannelProvider
    implements FoviaSession.BlockingCommunicationChannelProvider {

    private final QueuingChannelBufferReader mChannelBufferReader = new QueuingChannelBufferReader(2);
    private final DefaultCommunicationChannel mBlockingCommunicationChannel;

    public DefaultCommunicationChannelProvider(Channel channel) {
        DefaultBufferWriter defaultBufferWriter = new DefaultBufferWriter(StreamType.FOVIA_STREAM, channel);
        mBlockingCommunicationChannel = new DefaultCommunicationChannel(defaultBufferWriter, mChannelBufferReader);
    }

    @Override
    public BlockingCommunicationChannel getBlockingCommunicationChannel() {
        return mBlockingCommunicationChannel;
    }

    @Override
    public void releaseResources() {
        // Closing the reader is the only cleanup; the Netty channel is not closed here.
        mChannelBufferReader.close();
    }

    @Override
    public MessageConsumer getMessageConsumer() {
        return mChannelBufferReader.getMessageConsumer();
    }
}
