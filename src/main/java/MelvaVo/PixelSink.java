/*
 * Describes a destination for image pixel data, which is filled either tile by tile from a
 * CachingImageBuffer or all at once from a byte buffer with a given transfer syntax. Each transfer
 * uses the file metrics it is passed, and flush and isReady control when the written data is
 * complete.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface PixelSink
{
	public boolean readTile(CachingImageBuffer source, int tileIndex, int regionIndex, PixelFileMetrics metrics) throws IOException;
	public void writeTile(CachingImageBuffer source, int tileIndex, int regionIndex, PixelFileMetrics metrics) throws IOException, DicomException;
	public void setTiles(ImmutableList tiles);
	public void readPixels(ByteBuffer image, int transferSyntax, PixelFileMetrics metrics) throws IOException, DicomException;
	public void flush() throws IOException;
	public boolean isReady();
}
