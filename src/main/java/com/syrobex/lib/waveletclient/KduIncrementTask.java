/*
 * Holds one block of received increment bytes for a streaming image and applies it when executed.
 * execute passes the copy to transferIncrements, then moves the update threshold on when the image
 * says it needs an update. A StreamingImageException is logged and turned into a disconnect
 * message on the client rather than being rethrown.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.j2cprotocol.Message;

import java.util.Arrays;

public class KduIncrementTask implements StreamingImageTask
{
    private final WaveletClient mClient;
    private final KduIncomingStreamingImage mStreamingImage;
    private final byte[] mBufferReference;
    private final int mCurrentBufferLength;
    private final String mSourceObject;

    public KduIncrementTask(WaveletClient client, KduIncomingStreamingImage streamingImage, byte[] currentBuffer,
        int currentBufferLength, String sourceObject)
    {
        mClient = client;
        mStreamingImage = streamingImage;
        // Copied so the caller can reuse its buffer while the task waits; the whole array is
        // copied, but only the first currentBufferLength bytes are transferred.
        mBufferReference = Arrays.copyOf(currentBuffer, currentBuffer.length);
        mCurrentBufferLength = currentBufferLength;
        mSourceObject = sourceObject;
    }

    @Override public IncomingStreamingImage getImage()
    {
        return mStreamingImage;
    }

    @Override public long getSize()
    {
        // Reports the valid length, not the size of the copied array.
        return mCurrentBufferLength;
    }

    @Override public void execute()
    {
        try
        {
            mStreamingImage.transferIncrements(mBufferReference, mCurrentBufferLength);
            if (mStreamingImage.needImageUpdate())
            {
                mStreamingImage.updateThresholdForNextUpdate();
            }
        }
        catch (StreamingImageException e)
        {
            mClient.error("Caught exception - diconnecting: " + e, e);
            mClient.setDisconnectMessage(Message.createDisconnectMessage(mSourceObject, 2, e));
        }
    }
}
