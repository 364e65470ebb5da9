/*
 * Netty downstream encoder that prefixes each VolumeRenderingMessage payload with an 8-byte header
 * holding the stream type id and then the payload length, which is the layout MessageDecoder reads
 * back. Other objects pass through untouched.
 */
package com.syrobex.volumerendering.service.protocol;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferFactory;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class MessageEncoder extends OneToOneEncoder {

    public static final String PIPELINE_KEY = "volumeRenderingMessageEncoder";

    /**
     * Two 4-byte ints, type id then length; MessageDecoder waits for this many bytes before
     * reading a frame.
     */
    public static final int HEADER_LEN = 8;

    @Override
    public Object encode(ChannelHandlerContext ctx, Channel channel, Object msg)
            throws Exception {
        if (!(msg instanceof VolumeRenderingMessage)) {
            return msg;
        }
        return encodeVolumeRenderingMessage(channel.getConfig().getBufferFactory(), (VolumeRenderingMessage)msg);
    }

    public ChannelBuffer encodeVolumeRenderingMessage(ChannelBufferFactory bufferFactory, VolumeRenderingMessage message) {
        ChannelBuffer data = message.getPayload();
        // The header uses the payload's byte order so both ints are written in the same order as
        // the data.
        ChannelBuffer header = bufferFactory.getBuffer(data.order(), HEADER_LEN);

        header.writeInt(message.getStreamType().getStreamTypeId());
        header.writeInt(message.length());

        // Wrapping joins header and payload without copying the payload bytes.
        return ChannelBuffers.wrappedBuffer(header, data);
    }

}
