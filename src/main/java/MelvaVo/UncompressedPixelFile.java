/*
 * Moves uncompressed pixel data between a PixelFile and a CachingImageBuffer one frame and plane
 * at a time. Reads stream samples from the file into a buffer sink, and writes stream them from a
 * buffer source back into the file. Reading into a caller-supplied ByteBuffer throws, setTiles
 * ignores its list and isReady returns false.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.dicomtools.PixelFile;
import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;
import com.syrobex.lib.imaging.SampleSink;
import com.syrobex.lib.imaging.SampleSource;

import java.io.IOException;
import java.nio.ByteBuffer;

public class UncompressedPixelFile extends PixelFileSource {
   public UncompressedPixelFile(PixelFile pixelFile) {
      super(pixelFile);
   }

   @Override
   public boolean readTile(CachingImageBuffer imageBuffer, int frameNumber, int planeNumber, PixelFileMetrics metrics) throws IOException {
      // The sink is sized to this source's sample count; the file read fills it directly, and the
      // method then reports success with true.
      SampleSink sink = imageBuffer.createSink(getNumberOfSamples());

      pixelFile.readImage(frameNumber, sink, planeNumber, metrics);

      return true;
   }

   @Override
   public void writeTile(CachingImageBuffer imageBuffer, int frameNumber, int planeNumber, PixelFileMetrics metrics) throws IOException, DicomException {
      SampleSource source = imageBuffer.getSampleSource(getNumberOfSamples());

      pixelFile.writeImage(frameNumber, source, planeNumber, metrics);
   }

   @Override
   public void readPixels(ByteBuffer frame, int frameNumber, PixelFileMetrics metrics) throws IOException, DicomException {
      // Reading into a caller-supplied buffer is not supported for uncompressed pixel data.
      throw new UnsupportedOperationException();
   }

   @Override
   public void setTiles(ImmutableList immutableList) {

   }

   @Override
   public boolean isReady() {
      return false;
   }

}
