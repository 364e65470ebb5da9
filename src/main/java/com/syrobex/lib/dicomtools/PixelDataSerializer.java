/*
 * Converts pixel samples between short arrays and the file's byte layout described by
 * PixelDataParameters. serializePixels clamps and packs samples for writing. deserializePixels
 * unpacks bytes, optionally masks them to the stored bits and swaps sample pairs. rearrangePlanes
 * turns planar colour data into interleaved samples for a SampleSink. The swap and masking choices
 * are fixed at construction.
 */
package com.syrobex.lib.dicomtools;

import DataStructures.Arrays;

import com.google.common.base.Preconditions;
import com.syrobex.lib.imaging.SampleSink;

public class PixelDataSerializer {
	private final PixelDataParameters mPixelDataParameters;
	private final boolean mSwapPixels;
	private final boolean mPixelMaskingEnabled;

	
	public PixelDataSerializer(PixelDataParameters aPixelDataParameters, boolean aSwapPixels, boolean aPixelMaskingEnabled) {
		mPixelDataParameters = aPixelDataParameters;
		mSwapPixels = aSwapPixels;
		mPixelMaskingEnabled = aPixelMaskingEnabled;
	}
	
	/**
	 * Per-sample hook applied after bytes are assembled into a short; NULL_INSTANCE returns the
	 * value unchanged.
	 */
	public interface ComponentMaskingHandler {
		public static final ComponentMaskingHandler NULL_INSTANCE = new ComponentMaskingHandler() {
			public short processComponent(short originalValue) {
				return originalValue;
			}
	    };

		short processComponent(short originalValue);
	}
	
	/**
	 * Returns the number of bytes written, which is samples x bytes per sample, so bArray must be
	 * at least that long.
	 */
	public int serializePixels(short[] sArray, byte[] bArray, int samples, int paddingValue) {
		int index = 0;

		int max;
		int min;

		// Clamp limits follow the output width and sign, e.g. unsigned 8-bit keeps 0..255.
		if (mPixelDataParameters.getBytesPerSample() > 1) {
			if (mPixelDataParameters.isSigned()) { 
				max = Short.MAX_VALUE;
				min = Short.MIN_VALUE;
			}
			else {
				max = 0xffff;
				min = 0;
			}
		}
		else {
			if (mPixelDataParameters.isSigned()) {
				max = Byte.MAX_VALUE;
				min = Byte.MIN_VALUE;
			}
			else {
				max = 0xff;
				min = 0;
			}
		}
		
		for (int i = 0; i < samples; i++) {
			// Each sample is read as an unsigned 16-bit value before the padding is subtracted,
			// e.g. 1000 with padding 24 gives 976, written little-endian as 0xD0 then 0x03.
			int pixel = ((sArray[i]) & 0xffff) - paddingValue;
			
			if (pixel > max) {
				pixel = max;
			}
			else if (pixel < min) {
				pixel = min;
			}
			
			if (mPixelDataParameters.isLittleEndian()) {
				bArray[index++] = (byte) (0xff & pixel);
				if (mPixelDataParameters.getBytesPerSample() > 1) {
					bArray[index++] = (byte) (0xff & (pixel >> 8));
				}
			}
			else {
				if (mPixelDataParameters.getBytesPerSample() > 1) {
					bArray[index++] = (byte) (0xff & (pixel >> 8));
				}
				bArray[index++] = (byte) (0xff & pixel);
			}
		}
		return index;
	}
	
	/**
	 * @param bArray
	 * @param sArray
	 * @param samples
	 * @param paddingValue
	 *            After each pixel is retrieved (as an int), this value is added
	 */
	public void deserializePixels(byte[] bArray, short[] sArray, int samples, int paddingValue) {
		ComponentMaskingHandler componentMaskingHandler = 
			mPixelMaskingEnabled ?
				createComponentMaskingHandler() :
				ComponentMaskingHandler.NULL_INSTANCE; 
		
		copyByteSourceToShortTarget(bArray, sArray, samples, paddingValue, mPixelDataParameters.getBytesPerSample(), mPixelDataParameters.isLittleEndian(), mPixelDataParameters.isSigned(), componentMaskingHandler);
		
		// Swapping exchanges each adjacent pair of decoded samples after padding and masking; the
		// even count is checked only when assertions are enabled.
		if (mSwapPixels) {
			assert samples % 2 == 0 : "number of samples to copy must be an even number";
		
			for (int s = 0; s < samples; s += 2) {
				final short v = sArray[s];
				sArray[s] = sArray[s + 1];
				sArray[s + 1] = v;
			}
		}
	}

	private ComponentMaskingHandler createComponentMaskingHandler() {
		if (mPixelDataParameters.isSigned()) {
			// Signed data is sign-extended from the stored bits by shifting left and then
			// arithmetically right. For example, 12 stored bits in 2 bytes give a shift of 4, and
			// raw 0x0FFF becomes -1.
			final int bitShift = (mPixelDataParameters.getBytesPerSample() * 8) - mPixelDataParameters.getBitsStored();
			return new ComponentMaskingHandler() {
				public short processComponent(short originalValue) {
					return ((short) ((short)(originalValue << bitShift) >> bitShift));
				}
			};
		}
		else {
			// Unsigned data keeps only the stored bits, e.g. 12 bits gives mask 0x0FFF, so 0xF123
			// becomes 0x0123.
			final int bitMask = (1 << mPixelDataParameters.getBitsStored()) - 1;
			return new ComponentMaskingHandler() {
				public short processComponent(short originalValue) {
					return (short) (originalValue & bitMask);
				}
			};
		}
	}
	
	/**
	 * Public entry that decodes without any masking.
	 */
	public static void copyByteSourceToShortTarget(byte[] bArray, short[] sArray, int samples, int paddingValue, int bytesPerSample, boolean littleEndian, boolean signed) {
		copyByteSourceToShortTarget(bArray, sArray, samples, paddingValue, bytesPerSample, littleEndian, signed, ComponentMaskingHandler.NULL_INSTANCE);
	}

	private static void copyByteSourceToShortTarget(byte[] bArray, short[] sArray, int samples, int paddingValue, int bytesPerSample, boolean littleEndian, boolean signed, ComponentMaskingHandler pixelMaskingHandler) {
		int bI = 0;
		
		Preconditions.checkArgument(bytesPerSample == 1 || bytesPerSample == 2);
		// Throws IllegalStateException when bArray is shorter than samples x bytesPerSample bytes.
		Preconditions.checkState(bArray.length >= (samples * bytesPerSample));
		
		for (int i = 0; i < samples; i++) {
			if (bytesPerSample == 1) {
				if (signed) {
					sArray[i] = bArray[bI++];
				}
				else {
					sArray[i] = (short) (0xff & bArray[bI++]);
				}
			}
			else {
				int i0;
				int i1;
				
				if (littleEndian) {
					i0 = 0xff & bArray[bI++];
					// The high byte stays sign-extended and the low byte is masked, so the cast to
					// short gives the right 16-bit pattern for signed and unsigned data alike.
					i1 = bArray[bI++];
				}
				else {
					i1 = bArray[bI++];
					i0 = 0xff & bArray[bI++];
				}
				sArray[i] = (short) ((i1 << 8) | (i0));
			}
			
			// Masking runs before the padding is added, and the addition wraps within short.
			sArray[i] = pixelMaskingHandler.processComponent(sArray[i]);

			sArray[i] = (short) (sArray[i] + paddingValue);
		}
	}

	private static final int BYTE_SHIFT = 8;
	private static final int SHORT_MASK = 0xffff;
	private static final int BYTE_MASK = 0xff;

	/**
	 * Expects src to hold one whole plane per sample, each numberOfPixels long; the reordered copy
	 * goes to the sink in one call.
	 */
	public void rearrangePlanes(short[] src, SampleSink sink) {
		if (src.length != (mPixelDataParameters.getNumberOfPixels() * mPixelDataParameters.getSamplesPerPixel())) {
			throw new IllegalArgumentException(
					"Expected source array of length " + (mPixelDataParameters.getNumberOfPixels() * mPixelDataParameters.getSamplesPerPixel()) + 
					", but source length is " + src.length);
		}
		
		if (mPixelDataParameters.getNumberOfPixels() >= Integer.MAX_VALUE) {
			throw new IllegalStateException("Image has " + mPixelDataParameters.getNumberOfPixels() + " pixels, but I can handle only " + Integer.MAX_VALUE);
		}
		int imageSize = (int) mPixelDataParameters.getNumberOfPixels();
		
		short[] dest = new short[src.length];
		
		for (int i = 0; i < mPixelDataParameters.getSamplesPerPixel(); i++) {
			// Plane i, starting at i * imageSize in src, is copied to dest from offset i with
			// samplesPerPixel as the destination step, giving interleaved output.
			Arrays.copyTuples(src, i * imageSize, 1, dest, i, mPixelDataParameters.getSamplesPerPixel(), imageSize, 1);
		}
		sink.putSamples(dest, 0, dest.length);
	}
	
	public boolean isSwapPixels() {
		return mSwapPixels;
	}
	
	public boolean isPixelMaskingEnabled() {
		return mPixelMaskingEnabled;
	}
}
