package com.syrobex.lib.imaging;

/**
 * Interface for objects to which samples can be written
 *
 * The pixel data is provided as an array of <code>short</code>
 * values, where the LSB of each 12/16-bit sample is located at bit
 * 0 of the signed short word. The range of values is [0..(1<<bits)-1]
 * for unsigned data and [-(1<<(bits-1)) .. (1<<(bits-1))-1] for signed
 * data.
 */
public interface SampleSink {

	/**
	 * The number of samples per frame that are expected by the sink
	 * when putSamples() is called.
	 */
	int numSamples();

	/**
	 * Copy the specified samples in the buffer to the output, starting with
	 * <em>bufferOffset</em>.
	 */
	void putSamples(short[] buffer, int bufferOffset, int sampleCount);
}
