/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai.operator;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

import javax.media.jai.PlanarImage;
import javax.media.jai.RasterImages;

/**
 * The composite operation on byte images without premultiplied alpha: the first source over the
 * second, weighted by the first source's alpha (0 shows the second source, 255 the first).
 */
public class CompositeDescriptor {
	public static final Object NO_DESTINATION_ALPHA = "NO_DESTINATION_ALPHA";

	public static PlanarImage create(RenderedImage source1, RenderedImage source2, RenderedImage source1Alpha,
			RenderedImage source2Alpha, Boolean alphaPremultiplied, Object destAlpha, RenderingHints hints) {
		// source2Alpha and hints are ignored; JAI also composites premultiplied alpha and can add
		// a destination alpha band.
		if (Boolean.TRUE.equals(alphaPremultiplied) || destAlpha != NO_DESTINATION_ALPHA) {
			throw new UnsupportedOperationException("Only straight alpha without a destination alpha is supported");
		}
		Raster over = source1.getData();
		Raster under = source2.getData();
		Raster alpha = source1Alpha.getData();
		Rectangle bounds = under.getBounds().intersection(over.getBounds()).intersection(alpha.getBounds());
		WritableRaster dest = under.createCompatibleWritableRaster(bounds.x, bounds.y, bounds.width, bounds.height);
		for (int y = bounds.y; y < bounds.y + bounds.height; y++) {
			for (int x = bounds.x; x < bounds.x + bounds.width; x++) {
				double a = alpha.getSample(x, y, 0) / 255.0;
				for (int b = 0; b < dest.getNumBands(); b++) {
					double value = a * over.getSample(x, y, Math.min(b, over.getNumBands() - 1))
						+ (1 - a) * under.getSample(x, y, b);
					dest.setSample(x, y, b, (int) Math.round(value));
				}
			}
		}
		return RasterImages.createImage(dest);
	}
}
