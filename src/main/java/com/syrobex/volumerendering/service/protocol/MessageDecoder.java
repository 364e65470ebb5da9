package com.syrobex.volumerendering.service.protocol;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.CorruptedFrameException;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class MessageDecoder extends FrameDecoder {

    public static final String PIPELINE_KEY = "volumeRenderingMessageDecoder";

    @Override
    public Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer)
            throws Exception {
        // Wait until at least the header is received.
        if(buffer.readableBytes()<MessageEncoder.HEADER_LEN) {
            return null;
        }

        // Mark the current reader index.
        buffer.markReaderIndex();

        // Read the stream type id of the message
        int streamTypeId = buffer.readInt();

        // Read the payload length of the message
        int payloadLength = buffer.readInt();

        if (payloadLength < 0) {
            throw new CorruptedFrameException("Negative payload length: " + payloadLength);
        }

        // Then ignore this event if not all bytes are in the specified number of bytes in the buffer.
        if (buffer.readableBytes() < payloadLength) {
            // Reset the readerIndex of the buffer to its original
            buffer.resetReaderIndex();

            // Return null.
            return null;
        }

        // The slice shares the buffer's memory rather than copying it. A null stream type from an
        // unknown id is passed on and dropped by MessageDispatcher.
        return new VolumeRenderingMessage(StreamType.getEnum(streamTypeId), buffer.readSlice(payloadLength));
    }

}
