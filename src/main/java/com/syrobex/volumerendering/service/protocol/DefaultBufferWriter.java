/*
 * Sends each ByteBuffer as a message of one fixed stream type over a Netty channel, blocking until
 * the write finishes and reporting whether it succeeded.
 */
package com.syrobex.volumerendering.service.protocol;

import java.nio.ByteBuffer;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;

public class DefaultBufferWriter implements BufferWriter {

    private final Channel mChannel;
    private final StreamType mStreamType;

    public DefaultBufferWriter(StreamType streamType, Channel channel) {
        mChannel = channel;
        mStreamType = streamType;
    }

    @Override
    public boolean write(ByteBuffer byteBuffer) {

        // Wrapping shares the buffer's bytes instead of copying them; interrupts do not end the
        // wait below.
        ChannelBuffer channelBuffer = ChannelBuffers.wrappedBuffer(byteBuffer);
        VolumeRenderingMessage message = new VolumeRenderingMessage(mStreamType, channelBuffer);
        return mChannel.write(message).awaitUninterruptibly().isSuccess();
    }
}
