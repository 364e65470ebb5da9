/*
 * Holds a block of 16-bit samples with its width, height and depth, together with its value range,
 * pixel spacing and a flag for signed samples.
 */
package MelvaVo;

import com.google.common.base.Preconditions;

public class RawImage {
	private final int width;
	private final int height;
	private final int depth;
	private final short[] samples;
	private final int minValue;
	private final int maxValue;
	private final double spacing;
	private final boolean signed;

	public RawImage(final int width, final int height, final int depth, final short[] samples, final int minValue, final int maxValue, final double pixelSpacing,
	                final boolean signedVal) {
		// The sample count must equal width × height × depth, e.g. 512 × 512 × 1 needs 262,144
		// samples; otherwise an IllegalStateException is thrown.
		Preconditions.checkState(width * height * depth == samples.length, "Image attributes not consistent with specified image samples buffer");
		this.width = width;
		this.height = height;
		this.depth = depth;

		// The array is kept as given, not copied, so later writes by the caller show through
		// getSamples.
		this.samples = samples;

		this.minValue = minValue;
		this.maxValue = maxValue;

		spacing = pixelSpacing;
		signed = signedVal;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDepth() {
		return depth;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public double getSpacing() {
		return spacing;
	}

	public boolean isSigned() {
		return signed;
	}

	public short[] getSamples() {
		return samples;
	}
}
