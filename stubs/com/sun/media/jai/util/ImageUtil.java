/*
 * Replacement for JAI, com.sun.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls.
 */
package com.sun.media.jai.util;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.WritableRaster;

import javax.media.jai.util.ImagingListener;

/** Helpers of the imaging operations. */
public final class ImageUtil {
	private ImageUtil() {
	}

	/** The listener that reports imaging errors on the error stream. */
	public static ImagingListener getImagingListener(RenderingHints hints) {
		// The hints are ignored; JAI would first use a listener they carry.
		return new ImagingListener() {
			public boolean errorOccurred(String message, Throwable thrown, Object where, boolean isRetryable) {
				System.err.println(message);
				if (thrown != null) {
					thrown.printStackTrace();
				}
				return false;
			}
		};
	}

	/** Sets every band of the raster inside the rectangle to its background value. */
	public static void fillBackground(WritableRaster raster, Rectangle rect, double[] backgroundValues) {
		Rectangle area = rect.intersection(raster.getBounds());
		if (backgroundValues == null || area.isEmpty()) {
			return;
		}
		double[] samples = new double[area.width * area.height];
		for (int b = 0; b < raster.getNumBands(); b++) {
			java.util.Arrays.fill(samples, backgroundValues[Math.min(b, backgroundValues.length - 1)]);
			raster.setSamples(area.x, area.y, area.width, area.height, b, samples);
		}
	}

	/** Fills the part of the outer rectangle that lies outside the inner one. */
	public static void fillBordersWithBackgroundValues(Rectangle outer, Rectangle inner, WritableRaster raster,
			double[] backgroundValues) {
		int innerMaxX = inner.x + inner.width;
		int innerMaxY = inner.y + inner.height;
		int outerMaxX = outer.x + outer.width;
		int outerMaxY = outer.y + outer.height;
		fillBackground(raster, new Rectangle(outer.x, outer.y, outer.width, inner.y - outer.y), backgroundValues);
		fillBackground(raster, new Rectangle(outer.x, innerMaxY, outer.width, outerMaxY - innerMaxY), backgroundValues);
		fillBackground(raster, new Rectangle(outer.x, inner.y, inner.x - outer.x, inner.height), backgroundValues);
		fillBackground(raster, new Rectangle(innerMaxX, inner.y, outerMaxX - innerMaxX, inner.height), backgroundValues);
	}
}
