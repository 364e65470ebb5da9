/*
 * Chooses how pixel data is read and written. A factory is picked by whether the transfer syntax
 * is encapsulated, and it then opens readers and writers for one frame at a file offset. Readers
 * either copy a frame into a caller's buffer or return its bytes whole. Writers take raw byte
 * ranges or a compressed image with its frame offset data. Each read or write takes a metrics
 * object, and both readers and writers have a close method.
 */
package com.syrobex.lib.dicomtools;

import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class PixelDataIO
{
    /**
     * Creates a pixel data IO factory for the given transfer syntax.
     */
    public static PixelDataIOFactory createPixelDataIOFactory(int transferSyntax)
    {
        return createPixelDataIOFactory(JdtUtil.isEncapsulatedTransferSyntax(transferSyntax));
    }

    public static PixelDataIOFactory createPixelDataIOFactory(boolean isEncapsulated)
    {
        // True gives the encapsulated factory and false the uncompressed one.
        if (isEncapsulated)
        {
            return new EncapsulatedPixelDataIOFactory();
        }
        else
        {
            return new UncompressedPixelDataIOFactory();
        }
    }

    public interface PixelDataIOFactory
    {
        public PixelDataReader getPixelDataReader(File file, PixelDataParameters parameters, int frameIndex, long offset)
                throws IOException;

        public PixelDataWriter getPixelDataWriter(File file, PixelDataParameters parameters, int frameIndex, long offset)
                throws IOException;
    }

    public interface PixelDataReader
    {
        public void readBufferFromFile(byte[] buffer, int length , PixelFileMetrics metrics) throws IOException;

        public byte[] readFramePixelDataFully(PixelFileMetrics metrics) throws IOException;

        public void close() throws IOException;

        /**
         * @return file name of this reader
         */
        public File getFilename();
    }

    public interface PixelDataWriter
    {
        public void writeBufferToFile(byte[] buffer, int offset, int length, PixelFileMetrics metrics) throws IOException;

        public void writeEncapsulatedImage(ByteBuffer compressedImage, EncapsulatedFrameOffsetInfo offsetMap, PixelFileMetrics metrics) throws IOException;

        public void close() throws IOException;
    }
}
