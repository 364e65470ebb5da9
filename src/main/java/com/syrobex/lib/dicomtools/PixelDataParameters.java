/*
 * Holds the fixed pixel-data layout of an image: dimensions, frame count, sample width and sign,
 * colour layout and transfer syntax. All of these are set once in the constructor. It also derives
 * the pixel count, the byte size of one frame and the byte order, which the other classes read
 * through the getters.
 */
package com.syrobex.lib.dicomtools;

public class PixelDataParameters {
	private final long mNumberOfPixels;
	private final long mImageSize;
	private final int mNumberOfFrames;
	private final boolean mLittleEndian;
	private final int mBytesPerSample;
	private final boolean mSigned;
	private final int mSamplesPerPixel;
	private final boolean mColourByPixel;
	private final int mImageHeight;
	private final int mImageWidth;
	private final int mBitsStored;
	private final int mTransferSyntax;

	public PixelDataParameters(
			int aSamplesPerPixel,
			int aImageWidth,
			int aImageHeight,
			int aBytesPerSample,
			int aBitsStored,
			boolean aIsSigned,
			boolean aIsColourByPixel,
			int aNumberOfFrames,
			int aTransferSyntax) {
		mSamplesPerPixel = aSamplesPerPixel;
		// Pixels in one frame, e.g. 512 x 512 gives 262144.
		mNumberOfPixels = aImageHeight * aImageWidth;
		mBytesPerSample = aBytesPerSample;
		mBitsStored = aBitsStored;
		mSigned = aIsSigned;
		mColourByPixel = aIsColourByPixel;
		// Bytes in one frame are samples x pixels x bytes per sample, e.g. 3 x 262144 x 1 = 786432
		// for an 8-bit RGB frame.
		mImageSize = (mSamplesPerPixel * mNumberOfPixels * mBytesPerSample);
		mNumberOfFrames = aNumberOfFrames;
		// Byte order is decided from the transfer syntax code alone.
		mLittleEndian = JdtUtil.isLittleEndian(aTransferSyntax);
		mTransferSyntax = aTransferSyntax;
		mImageWidth = aImageWidth;
		mImageHeight = aImageHeight;
	}

	public long getImageSize() {
		return mImageSize;
	}

	public int getTransferSyntax() {
		return mTransferSyntax;
	}

	public int getImageHeight() {
		return mImageHeight;
	}

	public int getImageWidth() {
		return mImageWidth;
	}

	public int getNumberOfFrames() {
		return mNumberOfFrames;
	}

	public int getSamplesPerPixel() {
		return mSamplesPerPixel;
	}

	public long getNumberOfPixels() {
		return mNumberOfPixels;
	}

	public int getBytesPerSample() {
		return mBytesPerSample;
	}

	public int getBitsStored() {
		return mBitsStored;
	}

	public boolean isSigned() {
		return mSigned;
	}

	public boolean isColourByPixel() {
		return mColourByPixel;
	}

	public boolean isLittleEndian() {
		return mLittleEndian;
	}
}
