/*
 * Demultiplexes the volume-loading stream by load id: each inbound message starts with an int id,
 * and its remaining bytes go to the QueuingChannelBufferReader stored for that id in mLoads.
 * Messages whose id has no reader go to consumeVolumeLoadMessage, whose default here logs and
 * drops them. Outbound data goes through a DefaultBufferWriter tagged IV_VOLUME_LOADING on the
 * given channel, and destroy closes every registered reader so that blocked reads end.
 */
package com.syrobex.volumerendering.service.protocol;

import com.google.common.collect.Maps;
import com.syrobex.lib.logging.DebugManager;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;

public abstract class VolumeLoadSession implements StreamSession
{
    /**
     * Distinct byte values, one per kind of volume-load message.
     */
    public static final byte VOLUME_PARAMETERS_MESSAGE_TAG = 1;
    public static final byte VOLUME_IMAGE_DATA_MESSAGE_TAG = 2;
    public static final byte VOLUME_LOAD_PROGRESS_MESSAGE_TAG = 3;
    public static final byte VOLUME_LOAD_FINISHED_TAG = 4;
    public static final byte VOLUME_LOAD_REQUEST_TAG = 5;
    public static final byte VOLUME_LOAD_CANCELED_TAG = 6;
    /**
     * Byte widths matching a Java double (8) and a Java float (4).
     */
    public static final int DOUBLE = 8;
    public static final int FLOAT = 4;

    private final BufferWriter mBufferWriter;
    private final MessageConsumer mMessageConsumer;

    /**
     * Maps Integer load ids to QueuingChannelBufferReader instances; nothing in this class adds
     * entries, and readMessage and destroy cast the values to that reader type.
     */
    public final Map mLoads = Maps.newConcurrentMap();

    public VolumeLoadSession(Channel channel)
    {
        mBufferWriter = new DefaultBufferWriter(StreamType.IV_VOLUME_LOADING, channel);
        mMessageConsumer = createMessageConsumer();
    }

    private void readMessage(ChannelBuffer channelBuffer)
    {
        // Volume Load Message Stream Contract
        // Unique identifier of the load        int
        // Content of the payload               variable

        Integer loadId = channelBuffer.readInt();
        // The id is autoboxed to Integer, so entries must be keyed by Integer to match; the buffer
        // handed on has already had its id read off.
        QueuingChannelBufferReader channelBufferReader = (QueuingChannelBufferReader)mLoads.get(loadId);
        if (channelBufferReader != null)
        {
            channelBufferReader.getMessageConsumer().consume(channelBuffer);
        }
        else
        {
            try
            {
                consumeVolumeLoadMessage(loadId, channelBuffer);
            }
            catch (UnsupportedEncodingException e)
            {
                DebugManager.getDefault().printException("Unable to consume new load message: ", e);
            }
        }
    }

    /**
     * Logs and drops the message; a subclass can override this to handle messages for ids with no
     * registered reader.
     */
    public void consumeVolumeLoadMessage(Integer loadId, ChannelBuffer channelBuffer) throws UnsupportedEncodingException
    {
        DebugManager.getDefault().printWarning("Dropped data stream message of length: " + channelBuffer.readableBytes() + ", loadId:" + loadId);
    }

    /**
     * Notify all volume load listeners to stop.
     */
    public void destroy()
    {
        // Readers are closed but left in the map.
        Iterator<QueuingChannelBufferReader> iterator = mLoads.values().iterator();
        while (iterator.hasNext())
        {
            QueuingChannelBufferReader channelBufferReader = iterator.next();
            channelBufferReader.close();
        }
    }

    public MessageConsumer getMessageConsumer()
    {
        return mMessageConsumer;
    }

    public void init()
    {
    }

    @Override
    public StreamType getStreamType()
    {
        return StreamType.IV_VOLUME_LOADING;
    }

    public BufferWriter getBufferWriter()
    {
        return mBufferWriter;
    }

    private MessageConsumer createMessageConsumer()
    {
        return new MessageConsumer()
        {
            // The consumer's own destroy does nothing; closing the load readers is left to the
            // session's destroy.
            public void destroy()
            {
                //NOP
            }

            public void consume(ChannelBuffer message)
            {
                readMessage(message);
            }
        };
    }
}
