package com.syrobex.lib.rendering;

/**
 * This class encapsulates/isolates access to the pixel buffer
 * to help identify how it is used and how it should
 * be shared between threads.
 *
 */
public class ShortPixelArray {

	private final short[] mPixelData;

	public ShortPixelArray(short[] pixelData) {
		// The array is held as given, not copied, so later writes by the caller show through.
		mPixelData = pixelData;
	}

	/**
	 * Copies and returns an array of <code>pLength</code> pixel values starting from the position specified by <code>pixelNumber</code>
	 * of the original data array into the portion of <code>destination</code> array beginning at <code>offset</code>.
	 */
	public short[] getPixelValues(int pixelNumber, short[] destination, int offset, int pLength) {
		System.arraycopy(mPixelData, pixelNumber, destination, offset, pLength);
		return destination;
	}

	/**
	 * Gathers every increment-th pixel starting at firstPixel, copying all samples of each; e.g.
	 * first 2, increment 3, 3 samples reads indexes 6..8, 15..17 and so on.
	 */
	public void getPixelValues(int firstPixel, int increment, short[] result, int length, int samplesPerPixel) {
		for (int offset=0; offset<length; ++offset) {
			int fromIndex = (firstPixel+offset*increment)*samplesPerPixel;
			int toIndex = offset*samplesPerPixel;
			for (int j=0; j<samplesPerPixel; ++j) {
				result[toIndex+j] = mPixelData[fromIndex+j];
			}
		}
	}

}
