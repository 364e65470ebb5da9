/*
 * Reads frames of encapsulated DICOM pixel data through a PixelFile. readTile asks the file for
 * one tile's bytes through a read handler. It then decodes them into the image buffer with a
 * decoder chosen from the bit sizes given at construction. readPixels copies a whole encapsulated
 * frame into a caller's buffer using stored frame offsets, so setTiles must run before readPixels.
 * Writing tiles is not supported.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.dicomtools.EncapsulatedFrameOffsetInfo;
import com.syrobex.lib.dicomtools.EncapsulatedPixelDataReadHandler;
import com.syrobex.lib.dicomtools.PixelDataDecoding;
import com.syrobex.lib.dicomtools.PixelDataDecoding.PixelDataDecoder;
import com.syrobex.lib.dicomtools.PixelFile;
import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads a frame from a DICOM file using an Encapsulated Pixel Data Decoder. The input file must be a Dicom Image File
 * supported by com.syrobex.lib.dicomtools.PixelFile.
 */
public class EncapsulatedPixelDataFile extends PixelFileSource {
    private final PixelDataDecoder decoder;
    /**
     * Stays null until setTiles runs; readPixels throws while it is null.
     */
    private EncapsulatedFrameOffsetInfo frameOffsets = null;

    public EncapsulatedPixelDataFile(PixelFile pixelFile, int originalBitsAllocated, int bitsAllocated, int bitsStored) {
        super(pixelFile);
        // The decoder is chosen once here from the original and current bits allocated and the
        // bits stored, and it is reused for every tile.
        this.decoder = PixelDataDecoding.getPixelDataDecoder(originalBitsAllocated, bitsAllocated, bitsStored);
    }

    @Override
    public boolean readTile(CachingImageBuffer image, int frameIndex, int tileIndex, PixelFileMetrics metrics) throws IOException {
        EncapsulatedPixelDataReadHandler handler = new EncapsulatedPixelDataReadHandler();
        pixelFile.readImage(frameIndex, handler, tileIndex, metrics);
        ByteBuffer buffer = handler.getDataBuffer();
        if (buffer == null) {
            return false;
        }
        int samples = (int) pixelFile.getNumberOfSamples();
        // The big-endian flag passed to decoding is the inverse of the file's little-endian flag,
        // so a big-endian file passes true.
        image.setImagePixels(CachedImage.decodeSamples(buffer, decoder, samples, true, !pixelFile.isLittleEndian(), "frame " + frameIndex), 0, samples, 1);
        return true;
    }

    @Override
    public void writeTile(CachingImageBuffer image, int frameIndex, int tileIndex, PixelFileMetrics metrics) throws IOException, DicomException {
        // not supported
        throw new UnsupportedOperationException();
    }

    @Override
    public void readPixels(ByteBuffer destinationBuffer, int frameIndex, PixelFileMetrics metrics) throws IOException, DicomException {
        if (frameOffsets == null) {
            throw new IllegalStateException("Missing frame offset info.");
        }
        pixelFile.writeEncapsulatedImage(destinationBuffer, frameIndex, frameOffsets, metrics);
    }

    @Override
    public void setTiles(ImmutableList frameOffsets) {
        this.frameOffsets = new EncapsulatedFrameOffsetInfo(frameOffsets);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
