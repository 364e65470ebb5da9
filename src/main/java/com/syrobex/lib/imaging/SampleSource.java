package com.syrobex.lib.imaging;

/**
 * Interface for objects from which samples can be read.
 *
 * Pixel data is provided as an array of <code>short</code> values, where
 * the LSB of each 12/16-bit sample is located at bit 0 of the signed
 * short word. the range of values is [0..(1<<bits)-1] for unsigned data
 * and [-(1<<(bits-1)) .. (1<<(bits-1)) - 1] for signed data.
 */
public interface SampleSource {
	/**
	 * The total number of samples in the source.
	 */
	int numSamples();

	/**
	 * Copy samples from the source to <em>buffer</em>, starting at
	 * <em>srcOffset</em>. The number of samples to copy is <em>dstLength</em>.
	 * The destination offset is implicitly 0.
	 */
	void getSamples(short[] buffer, int srcOffset, int dstLength);
}
