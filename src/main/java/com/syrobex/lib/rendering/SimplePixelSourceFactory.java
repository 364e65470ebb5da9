/*
 * Builds an image pixel source over a short array. When the undersampling factor is 1, a row read
 * copies one contiguous run; otherwise it strides through the buffer.
 */
package com.syrobex.lib.rendering;

public class SimplePixelSourceFactory {

	public static ImagePixelSource createPixelSource(short[] pixelArray, int width, int height, int internalWidth,
																									 double rescaleSlope, boolean isSigned, int undersamplingFactor) {

		final ShortPixelArray phiPixelBuffer = new ShortPixelArray(pixelArray);

		if (undersamplingFactor == 1) {
			return new AbstractImagePixelSource(phiPixelBuffer, width, height, internalWidth, rescaleSlope, isSigned) {

				@Override
				public void getImageRowPixels(int y, int x, int width, short[] result) {
					// Rows are internalWidth pixels apart, and each pixel spans samplesPerPixel
					// shorts.
					int imagePosition = (y * getInternalImageWidth() + x) * getImageSamplesPerPixel();
					int numPixelsToGet = width * getImageSamplesPerPixel();
					phiPixelBuffer.getPixelValues(imagePosition, result, 0, numPixelsToGet);
				}
			};
		}
		else {
			return new AbstractImagePixelSource(phiPixelBuffer, width, height, internalWidth, rescaleSlope, isSigned,
																					undersamplingFactor) {

				@Override
				public void getImageRowPixels(int y, int x, int width, short[] result) {
					int factor = getRelativeUndersamplingFactor();
					// Row and column are multiplied by the factor, and each read skips factor
					// pixels. With factor 2, internal width 1000, y 3 and x 5, the row starts at
					// pixel 6010 and continues with 6012 and 6014.
					int firstPixel = getInternalImageWidth() * y * factor + x * factor;
					phiPixelBuffer.getPixelValues(firstPixel, factor, result, width, getImageSamplesPerPixel());
				}
			};
		}
	}
}
