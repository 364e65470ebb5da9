package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads one compressed frame of encapsulated pixel data, caching it after the first read so
 * repeated calls touch the file once.
 */
public class EncapsulatedPixelDataReader implements PixelDataIO.PixelDataReader
{
    private final RandomAccessFile mFile;

    private final PixelDataParameters mParameters;
    /**
     * Created anew on each positioning; it also supplies the byte count reported to metrics.
     */
    private EncapsulatedImageStreamReader mReader = null;
    private byte[] mStoredPixelData = null;
    private final int mFrameIndex;
    private final long mPixelDataOffset;

    private final File mFilename;

    public EncapsulatedPixelDataReader(File filename, PixelDataParameters parameters, int frameIndex, long offset)
            throws IOException
    {
        mParameters = parameters;
        mFilename = filename;
        mFile = new RandomAccessFile(filename, "r"); //$NON-NLS-1$
        mFrameIndex = frameIndex;
        mPixelDataOffset = offset;
    }

    /**
     * Set the position at the pixel data of the specified frame index on the input stream.
     *
     * @throws IOException
     */
    private boolean setPositionFrame()
        throws IOException
    {
        // Moves the shared file channel to the start of the pixel data, so each positioning begins
        // from the same offset.
        FileChannelDataIO fdr = new FileChannelDataIO(mFile.getChannel(), mPixelDataOffset);

        mReader = new EncapsulatedImageStreamReader(fdr, mParameters.getNumberOfFrames());
        try
        {
            return mReader.setPositionOnFrame(mFrameIndex);
        }
        catch (DicomException e)
        {
            // The DicomException is printed here because the IOException thrown next does not
            // carry it as a cause.
            e.printStackTrace();
            throw new IOException("Cannot set position on frame " + mFrameIndex); //$NON-NLS-1$
        }
    }

    @Override
    public void readBufferFromFile(byte[] buffer, int length , PixelFileMetrics metrics)
            throws IOException
    {
        readStoredPixels(metrics);
        if (mStoredPixelData == null)
        {
            throw new IOException("Cannot set position on frame " + mFrameIndex); //$NON-NLS-1$
        }
        // Only a read of exactly the whole compressed frame is supported; partial reads are
        // rejected.
        if (length == mStoredPixelData.length)
        {
            System.arraycopy(mStoredPixelData, 0, buffer, 0, length);
        }
        else
        {
            throw new UnsupportedOperationException("The read length should match the stored data lenght"); //$NON-NLS-1$
        }
    }

    @Override
    public byte[] readFramePixelDataFully(PixelFileMetrics metrics)
        throws IOException
    {
        readStoredPixels(metrics);
        // May be null when the frame could not be positioned.
        return mStoredPixelData;
    }

    @Override
    public void close() throws IOException
    {
        if (mFile != null)
        {
            mFile.close();
        }
    }

    private void readStoredPixels(PixelFileMetrics metrics)
            throws IOException
    {
        // The cached frame is reused, so later calls skip the file and record no metrics.
        if (mStoredPixelData != null)
        {
            return;
        }

        try
        {
            metrics.readIOStarted();

            try
            {
                if (!setPositionFrame())
                {
                    // Leaves mStoredPixelData null; a later call will try positioning again.
                    return;
                }

                // Read the bytes (compressed image data)
                mStoredPixelData = mReader.readNextFrame().getCompressedData();
            }
            catch (DicomException e)
            {
                throw new IOException("Cannot read pixel data "); //$NON-NLS-1$
            }

            metrics.addDataRead(mReader.getTotalReadBytes());
        }
        finally
        {
            // Runs on every path, including failures, so the started and finished metric calls
            // stay paired.
            metrics.readIOFinished();
        }

    }

    @Override
    public File getFilename()
    {
        return mFilename;
    }

    /**
     * A file channel specific implementation of the EncapsulatedImageDataReader interface.
     * A file channel is a convenient way to read from a file into a byte buffer.
     * The channel is positioned at the given offset when this reader is created.
     */
    public static class FileChannelDataIO implements EncapsulatedImageStreamReader.EncapsulatedImageDataReader
    {
        private final FileChannel mFileChannel;

        public FileChannelDataIO(FileChannel fileChannel, long position) throws IOException
        {
            mFileChannel = fileChannel;
            mFileChannel.position(position);
        }

        /**
         * Read bytes from the file channel until the byte buffer is full.
         *
         * @param buffIn  the byte buffer into which the data is to be read
         * @return number the number of bytes read, or -1 if no more bytes can be read
         * @throws IOException error from file channel
         */
        @Override
        public int readNextBytes(ByteBuffer buffIn)
            throws IOException
        {
            int totalRead = 0;

            while (buffIn.remaining() > 0)
            {
                int numRead = mFileChannel.read(buffIn);
                // A short or empty read at end of file returns -1 even if some bytes were already
                // put into the buffer.
                if (numRead <= 0)
                {
                    return -1;
                }
                totalRead += numRead;
            }

            return totalRead;
        }

        @Override
        public int skipBytes(int n) throws IOException
        {
            long current = mFileChannel.position();
            mFileChannel.position(current + n);
            return n;
        }

    }
}
