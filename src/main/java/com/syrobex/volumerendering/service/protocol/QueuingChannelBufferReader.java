/*
 * Bridges pushed Netty buffers to a pull-style reader: the consumer returned by getMessageConsumer
 * copies each incoming ChannelBuffer into a bounded queue, and read drains that queue into a
 * caller's ByteBuffer. A buffer only partly copied is held in mUnconsumedBuffer and is used before
 * the queue on the next read. Closing sets a flag and enqueues an empty buffer so that a reader
 * blocked in take wakes and returns -1.
 */
package com.syrobex.volumerendering.service.protocol;

import com.syrobex.lib.logging.DebugManager;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

/**
 * Closing this channel wakes up a reader waiting on this channel so that it can stop.
 */
public class QueuingChannelBufferReader implements BufferReader
{
    /**
     * How long offer waits for queue space before giving up with IllegalStateException.
     */
    private final static int MAX_OFFER_WAIT_TIME_SEC = 30;
    /**
     * Holds copies of incoming ChannelBuffers in arrival order, up to the queueSize given to the
     * constructor.
     */
    private final BlockingQueue mMessages;
    private final MessageConsumer mMessageConsumer;
    private AtomicBoolean mIsClosed = new AtomicBoolean(false);

    /**
     * Non-null only while a taken buffer still has readable bytes left over from an earlier read.
     */
    private ChannelBuffer mUnconsumedBuffer;

    public QueuingChannelBufferReader(int queueSize)
    {
        mMessages = new ArrayBlockingQueue(queueSize);
        mMessageConsumer = createMessageConsumer();
    }

    /**
     * In this implementation, the read method is filling the byte buffer from the available
     * ChannelBuffers. Leftover ChannelBuffer content is retained and consumed by the next call.
     */
    @Override
    public int read(ByteBuffer byteBuffer)
    {
        if (mIsClosed.get())
        {
            return -1;
        }

        int bytesToRead = byteBuffer.remaining();
        int originalLimit = byteBuffer.limit();
        int bytesRead = 0;
        while (bytesRead < bytesToRead)
        {
            ChannelBuffer channelBuffer;
            try
            {
                // The leftover buffer takes priority over the queue, so bytes are handed out in
                // arrival order; when there is no leftover, take blocks until a buffer arrives.
                channelBuffer = (mUnconsumedBuffer != null) ? mUnconsumedBuffer : (ChannelBuffer)mMessages.take();
            }
            catch (InterruptedException e)
            {
                return -1;
            }
            // After close has woken a blocked take with the empty buffer, this check returns -1
            // instead of treating that buffer as data.
            if (mIsClosed.get())
            {
                return -1;
            }

            // With 10 readable bytes and 4 bytes of room, 4 are copied and the other 6 stay in the
            // buffer, which is kept as the leftover for the next call.
            int bytesToReadFromBuffer = Math.min(channelBuffer.readableBytes(), byteBuffer.remaining());

            /**
             * Making sure we don't copy over more bytes from ChannelBuffer than requested.
             */
            ((Buffer)byteBuffer).limit(bytesToReadFromBuffer + byteBuffer.position());
            channelBuffer.readBytes(byteBuffer);
            bytesRead += bytesToReadFromBuffer;
            /* restore byte buffer to it's original limit */
            ((Buffer)byteBuffer).limit(originalLimit);

            /** unconsumed content is kept for the next read */
            mUnconsumedBuffer = channelBuffer.readableBytes() > 0 ? channelBuffer : null;

            // Once the queue is empty the call returns what it has instead of blocking again, so a
            // read can return fewer bytes than requested.
            if (mMessages.isEmpty())
            {
                break;
            }
        }

        return bytesRead;
    }

    private void offer(ChannelBuffer channelBuffer)
    {
        try
        {
            // copy takes the readable bytes into a new buffer, so the queued data does not depend
            // on what the caller later does with its own buffer.
            if (!mMessages.offer(channelBuffer.copy(), MAX_OFFER_WAIT_TIME_SEC, TimeUnit.SECONDS))
            {
                String message = "Unable to add new message to a bounded message queue.";
                DebugManager.getDefault().printError(message);
                throw new IllegalStateException(message);
            }
        }
        catch (InterruptedException e)
        {
            // On interrupt the message is logged and is not queued.
            DebugManager.getDefault().printException("Unable to queue new message.", e);
        }
    }

    public void close()
    {
        // Only the first call switches the flag, so repeated closes add no further wake-up
        // buffers.
        if (!mIsClosed.compareAndSet(false, true))
        {
            return;
        }
        mMessages.offer(ChannelBuffers.EMPTY_BUFFER);
    }

    @Override
    public boolean peek() throws IOException
    {
        if (mIsClosed.get())
        {
            throw new IOException("The channel is closed.");
        }
        // Reports data as available when either a leftover buffer or a queued buffer exists, and
        // throws once the reader is closed.
        return mUnconsumedBuffer != null || !mMessages.isEmpty();
    }

    public MessageConsumer getMessageConsumer()
    {
        return mMessageConsumer;
    }

    private MessageConsumer createMessageConsumer()
    {
        return new MessageConsumer()
        {
            public void consume(ChannelBuffer channelBuffer)
            {
                QueuingChannelBufferReader.this.offer(channelBuffer);
            }

            public void destroy()
            {
                QueuingChannelBufferReader.this.close();
            }
        };
    }
}
