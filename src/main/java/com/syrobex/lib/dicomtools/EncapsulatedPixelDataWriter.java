/*
 * Each writer opens the file for reading and writing and writes only the frame at its index into
 * the pixel data value starting at the given offset. The offset map places that frame. Each call
 * rewrites the whole basic offset table, so writers of different frames all write the same bytes
 * there. Writes go through the file channel at absolute positions and never use the file pointer,
 * which is why frames can arrive in any order.
 */
package com.syrobex.lib.dicomtools;

import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes one compressed frame of encapsulated pixel data as a single fragment, at the place the
 * frame offsets give it, after a basic offset table that lists every frame; the last frame is
 * followed by the sequence delimitation item. Frames may be written in any order.
 */
public class EncapsulatedPixelDataWriter implements PixelDataIO.PixelDataWriter
{
    /**
     * Two bytes of group, two of element and a four byte length.
     */
    private static final int ITEM_HEADER_BYTES = 8;
    private static final int ITEM_ELEMENT = 0xE000;
    private static final int SEQUENCE_DELIMITATION_ELEMENT = 0xE0DD;

    private final RandomAccessFile mFile;
    private final int mFrameIndex;
    private final long mPixelDataOffset;

    public EncapsulatedPixelDataWriter(File filename, PixelDataParameters parameters, int frameIndex, long offset)
            throws IOException
    {
        mFile = new RandomAccessFile(filename, "rw"); //$NON-NLS-1$
        mFrameIndex = frameIndex;
        mPixelDataOffset = offset;
    }

    @Override
    public void writeBufferToFile(byte[] buffer, int offset, int length, PixelFileMetrics metrics) throws IOException
    {
        // The encapsulated path accepts only whole frames, through writeEncapsulatedImage.
        throw new UnsupportedOperationException("EncapsulatedPixelDataWriter writes whole compressed frames only.");
    }

    @Override
    public void writeEncapsulatedImage(ByteBuffer compressedImage, EncapsulatedFrameOffsetInfo offsetMap,
            PixelFileMetrics metrics) throws IOException
    {
        final int numberOfFrames = offsetMap.numberOfFrames();
        final int length = compressedImage.remaining();
        try
        {
            metrics.writeIOStarted();

            // basic offset table: the offset of each frame from the first fragment
            final ByteBuffer offsetTable = itemHeader(ITEM_ELEMENT, 4 * numberOfFrames, 4 * numberOfFrames);
            for (int i = 0; i < numberOfFrames; i++)
            {
                // Table entries are 32 bits, so each frame offset is narrowed to int.
                offsetTable.putInt((int) offsetMap.computeFrameOffset(i));
            }
            writeAt(mPixelDataOffset, offsetTable.flip());

            // For example, with 3 frames at offset 1000 the table ends at 1000 + 8 + 12 = 1020,
            // and frame offsets count from there.
            final long firstFragment = mPixelDataOffset + ITEM_HEADER_BYTES + 4 * numberOfFrames;
            final long framePosition = firstFragment + offsetMap.computeFrameOffset(mFrameIndex);
            writeAt(framePosition, itemHeader(ITEM_ELEMENT, length, 0).flip());
            // The duplicate is written so that the caller's buffer keeps its position.
            writeAt(framePosition + ITEM_HEADER_BYTES, compressedImage.duplicate());
            // Only the writer of the last index writes the sequence delimiter, right after its own
            // data.
            if (mFrameIndex == numberOfFrames - 1)
            {
                writeAt(framePosition + ITEM_HEADER_BYTES + length, itemHeader(SEQUENCE_DELIMITATION_ELEMENT, 0, 0).flip());
            }
            metrics.addDataWritten(length);
        }
        finally
        {
            // Runs in finally, so the metrics timing ends even when a write throws.
            metrics.writeIOFinished();
        }
    }

    private static ByteBuffer itemHeader(int element, int length, int extraCapacity)
    {
        // Item headers are always written little endian.
        final ByteBuffer header = ByteBuffer.allocate(ITEM_HEADER_BYTES + extraCapacity).order(ByteOrder.LITTLE_ENDIAN);
        header.putShort((short) 0xFFFE).putShort((short) element).putInt(length);
        return header;
    }

    private void writeAt(long position, ByteBuffer data) throws IOException
    {
        while (data.hasRemaining())
        {
            // A channel write may write fewer bytes than remain, so the loop advances the position
            // by the count actually written.
            position += mFile.getChannel().write(data, position);
        }
    }

    @Override
    public void close() throws IOException
    {
        mFile.close();
    }
}
