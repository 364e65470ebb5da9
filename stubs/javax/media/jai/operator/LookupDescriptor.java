/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterImages;

/**
 * The lookup operation: each output band is its table row read at the source value (of the same
 * band, or of the single source band); values past the table read its last entry.
 */
public class LookupDescriptor {

	public static PlanarImage create(RenderedImage source, LookupTableJAI table, RenderingHints hints) {
		byte[][] data = table.getByteData();
		Raster sourceData = source.getData();
		int width = sourceData.getWidth();
		int height = sourceData.getHeight();
		// A one-row table gives one output band here, even on a multi-band source; JAI applies
		// that row to every source band.
		int bands = data.length;
		int[] bandOffsets = new int[bands];
		for (int b = 0; b < bands; b++) {
			bandOffsets[b] = b;
		}
		WritableRaster dest = Raster.createWritableRaster(new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,
			Math.max(width, 1), Math.max(height, 1), bands, bands * Math.max(width, 1), bandOffsets),
			new java.awt.Point(sourceData.getMinX(), sourceData.getMinY()));
		int[] samples = new int[width];
		for (int b = 0; b < bands; b++) {
			int sourceBand = Math.min(b, sourceData.getNumBands() - 1);
			byte[] row = data[b];
			for (int y = sourceData.getMinY(); y < sourceData.getMinY() + height; y++) {
				sourceData.getSamples(sourceData.getMinX(), y, width, 1, sourceBand, samples);
				for (int x = 0; x < width; x++) {
					samples[x] = row[Math.max(0, Math.min(samples[x], row.length - 1))] & 0xFF;
				}
				dest.setSamples(sourceData.getMinX(), y, width, 1, b, samples);
			}
		}
		return RasterImages.createImage(dest);
	}
}
