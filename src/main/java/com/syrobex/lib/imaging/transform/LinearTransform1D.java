/*
 * An invertible one-dimensional map, value times scale plus offset, with value-based equality and
 * hashing.
 */
package com.syrobex.lib.imaging.transform;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class LinearTransform1D extends Transform1D {
	private final double mScale;
	private final double mOffset;

	/** @exception TransformException if scale is zero */
	public LinearTransform1D(double scale, double offset) throws TransformException {
		// Zero is rejected because inverseTransform divides by the scale.
		if (scale == 0.0) {
			throw new TransformException("Scale is zero");
		}
		mScale = scale;
		mOffset = offset;
	}

	public LinearTransform1D(LinearTransform1D transform1D) {
		mScale = transform1D.mScale;
		mOffset = transform1D.mOffset;
	}

	public static LinearTransform1D createIdentityTransform() {
		try {
			return new LinearTransform1D(1.0, 0.0);
		} catch (TransformException e) {
			// This shouldn't happen.
			throw new IllegalStateException("This exception cannot happen.");
		}
	}

	public double transform(double value) {
		return value * mScale + mOffset;
	}

	public double inverseTransform(double value) {
		// Example: scale 2 and offset 10 send 3 to 16, and the inverse sends 16 back to 3.
		return (value - mOffset) / mScale;
	}

	public double getOffset() {
		return mOffset;
	}

	public double getScale() {
		return mScale;
	}

	public boolean equals(Object other) {
		if (!(other instanceof LinearTransform1D)) {
			return false;
		}
		if (this == other) {
			return true;
		}
		LinearTransform1D otherLin1D = (LinearTransform1D)other;
		EqualsBuilder builder = new EqualsBuilder();
		// Two transforms are equal only when both scale and offset match exactly; no tolerance is
		// applied.
		return builder.append(mScale, otherLin1D.mScale).append(mOffset, otherLin1D.mOffset).isEquals();
	}

	public int hashCode() {
		// Arbitrary odd numbers.
		HashCodeBuilder builder = new HashCodeBuilder(279385, 47);
		return builder.append(mScale).append(mOffset).toHashCode();
	}
}
