package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.google.common.base.Preconditions;
import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;
import com.syrobex.lib.imaging.SampleSink;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Holds the frame bytes read by readImage as a buffer; getDataBuffer returns null until a frame
 * has been read.
 */
public class EncapsulatedPixelDataReadHandler implements PixelDataReadHandler
{
    private ByteBuffer mDataByteBuffer = null;

    @Override
    public void readImage(PixelDataIO.PixelDataReader pixelDataReader, int frameIndex, PixelFileMetrics metrics) throws IOException
    {
        byte[] rawBytes = pixelDataReader.readFramePixelDataFully(metrics);
        // The reader returns null when the frame cannot be positioned; the previous buffer, if
        // any, is then kept.
        if(rawBytes != null)
            mDataByteBuffer = ByteBuffer.wrap(rawBytes);
    }

    public ByteBuffer getDataBuffer()
    {
        return mDataByteBuffer;
    }

    /**
     * Decode an encapsulated image into a SampleSink.
     *
     * @param encodedBytes         the encoded pixel data
     * @param sampleSink           the input sampleSink
     * @param decoder              the decoder for this encoding
     * @param pixelRepresentation  the pixel representation (0 for unsigned samples)
     * @param samplesSize          the size of a data sample
     * @param swapBytes            passed on to the serializer for multi-byte samples
     * @param planarConfig         planarConfig (ie interleaved, planar)
     *
     */
    public static void decode(byte[] encodedBytes, SampleSink sampleSink, PixelDataDecoding.PixelDataDecoder decoder,
                            int pixelRepresentation, int samplesSize, boolean swapBytes,
                            boolean planarConfig)
            throws IOException, DicomException
    {
        byte[] rawBytes = decoder.decode(encodedBytes);
        // One short per sample in the sink, whatever the decoded byte count.
        short[] rawShorts = new short[sampleSink.numSamples()];

        boolean sampleIsUnsigned = pixelRepresentation == 0;
        // Only unsigned, interleaved 8-bit samples take the fast path; everything else goes
        // through the serializer.
        boolean singleByteUnPlanar = (samplesSize == 1) && !planarConfig && sampleIsUnsigned;

        if (singleByteUnPlanar)
        {
            // Guards against decoded data holding more bytes than the sink has samples, which
            // would overrun rawShorts.
            Preconditions.checkState(rawShorts.length >= rawBytes.length);
            for (int i = 0; i < rawBytes.length; i++)
            {
                // Masks off sign extension so byte 0xFF becomes 255 rather than -1.
                rawShorts[i] = (short) (((int) rawBytes[i]) & 0x00FF);
            }
        }
        else
        {
            PixelDataSerializer.copyByteSourceToShortTarget(
                            rawBytes, rawShorts, sampleSink.numSamples(),
                            pixelRepresentation, samplesSize, swapBytes, planarConfig);
        }

        // The whole array is pushed, so any samples beyond the decoded bytes stay zero.
        sampleSink.putSamples(rawShorts, 0, rawShorts.length);
    }
}
