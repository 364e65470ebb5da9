package com.syrobex.lib.imaging.transform;

/**
 * Class Transform1D provides one-dimensional transformation functionality. This allows transformation of an int,
 * represented as a double, into a double.
 * <p>
 * One potential use of this class is to calculate and store a transform on a set of one-dimensional coordinates, such
 * as the Z coordinates of image slices. This allows for easy and efficient lookups in either direction, especially
 * compared to searching through a list to find the index of a given Z coordinate.
 * 
 * @see LinearTransform1D
 * @see ArrayTransform1D
 */
public abstract class Transform1D {

	private static final double RELATIVE_EPSILON = 1e-8;

	/**
	 * Perform a one-dimensional transformation, e.g. retrieve a location in the transformed space
	 * corresponding to a coordinate value in the original space.
	 * 
	 * @param value (in) the value to be transformed
	 * @return the value after transformation
	 */
	public abstract double transform(double value);

	/**
	 * Invert a one-dimensional transformation, e.g. retrieve a location in the original space
	 * corresponding to a coordinate value in the transformed space. This is computed as the inverse of the original
	 * transform - it does not necessarily return the original input.
	 * 
	 * @param value (in) the value to invert (for example, a slice location)
	 * @return the inverted value (for example, a slice index)
	 */
	public abstract double inverseTransform(double value);

	/**
	 * Factory method for creating a Transform1D instance.
	 * <p>
	 * This method can create a function based on an array of input values. It will attempt to create a linear transform
	 * if the given values are evenly-spaced, with the same step size for all pairs of points. This allows for more
	 * efficient memory usage and computation than would be the case for an array-based transform.
	 * 
	 * @param values value mapping of Transform1D
	 * @return the created Transform1D instance
	 * @throws TransformException if an Transform1D cannot be created from the given values (i.e. they are degenerate or
	 *             out-of-order)
	 */
	public static Transform1D createTransform1D(double[] values) throws TransformException {
		// check if the given points are uniformly spaced
		if (values.length == 1) {
			// A single value has no step to measure, so a unit step is used with that value as the
			// offset: index 0 maps to values[0].
			return new LinearTransform1D(1, values[0]);
		} else if (haveEqualSteps(values)) {
			// Equal steps, e.g. {2, 5, 8}, give step 3 and offset 2, so index i maps to 2 + 3i.
			return new LinearTransform1D(values[1] - values[0], values[0]);
		} else {
			// Unequal spacing keeps the full array; ordering and degeneracy are checked by that
			// constructor, which is where TransformException can come from.
			return new ArrayTransform1D(values);
		}
	}

	/**
	 * Factory method for creating an identity Transform1D instance.
	 * <p>
	 * This method can create an identity Transform1D.
	 * 
	 * @return the created identity Transform1D instance
	 */
	public static Transform1D createIdentityTransform1D() {
		return LinearTransform1D.createIdentityTransform();
	}

	/**
	 * Determine whether the values in an array are equally spaced.
	 * 
	 * @param values (in): array of numbers to check
	 * @return true if and only if the array is equally-spaced
	 */
	private static boolean haveEqualSteps(double[] values) {
		// Assumes at least two values; createTransform1D handles length 1 first. An empty array
		// throws ArrayIndexOutOfBoundsException here.
		double stepSize = values[1] - values[0];
		// The tolerance scales with the total span, e.g. values 0..100 allow 1e-6 deviation per
		// step. A descending array gives a negative epsilon, which the absolute difference can
		// never be at or below, so any deviation fails the check and falls through to the array
		// transform.
		double epsilon = RELATIVE_EPSILON * (values[values.length - 1] - values[0]);

		for (int i = 2; i < values.length; ++i) {
			if (Math.abs(values[i] - values[i - 1] - stepSize) > epsilon) { return false; }
		}

		return true;
	}

}
