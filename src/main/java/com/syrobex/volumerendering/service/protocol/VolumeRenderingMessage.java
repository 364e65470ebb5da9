/*
 * Pairs a stream type with the ChannelBuffer carrying that message's payload, as created by
 * ProtocolUtils.readVolumeRenderingMessage.
 */
package com.syrobex.volumerendering.service.protocol;

import org.jboss.netty.buffer.ChannelBuffer;

public class VolumeRenderingMessage
{
    private final StreamType mStreamType;
    private final ChannelBuffer mPayload;

    public VolumeRenderingMessage(StreamType streamType, ChannelBuffer payload)
    {
        mStreamType = streamType;
        mPayload = payload;
    }

    public StreamType getStreamType()
    {
        return mStreamType;
    }

    public ChannelBuffer getPayload()
    {
        return mPayload;
    }

    /**
     * Counts only the bytes not yet read, so the value falls as the payload is consumed.
     */
    public int length()
    {
        return mPayload.readableBytes();
    }
}
