package com.syrobex.lib.imaging.transform;

/**
 * Expresses if two vectors are parallel or not.
 * <p>
 * Provides static method for computing the vector orientation for two similar lines.
 */
public class VectorOrientation {
	/**
	 * Angle between the vectors is close to 0
	 */
	public static final VectorOrientation PARALLEL = new VectorOrientation("Parallel");
	/**
	 * Angle between the vectors is close to 180
	 */
	public static final VectorOrientation ANTI_PARALLEL = new VectorOrientation("Anti-Parallel");
	/**
	 * None of the above.
	 */
	public static final VectorOrientation NOT_PARALLEL = new VectorOrientation("Not Parallel");

	private String mName;

	private VectorOrientation(String name) {
		mName = name;
	}

	public String toString() {
		return mName;
	}

	/**
	 * Computes the orientation using the current definition of PARALLEL, ANTI_PARALLEL and NOT_PARALLEL.
	 * 
	 * @param angleSineTolerance tolerance to use with Coordinate4D.cosineAngle
	 * @param a first vector
	 * @param b second vector
	 * @return orientation
	 */
	public static VectorOrientation computeOrientation(double angleSineTolerance, Coordinate4D a, Coordinate4D b) {
		double cos = a.cosineAngle(b);
		VectorOrientation result = PARALLEL;
		// Folding the sign lets one threshold test both directions; the sign decides PARALLEL
		// versus ANTI_PARALLEL.
		if (cos < 0) {
			cos = -cos;
			result = ANTI_PARALLEL;
		}
		// The tolerance is compared against the absolute cosine, so a larger value makes the test
		// stricter; vectors whose |cos| is below it are NOT_PARALLEL.
		if (cos < angleSineTolerance) {
			result = NOT_PARALLEL;
		}
		return result;
	}

	/**
	 * Convenience method.
	 * 
	 * @param angleSineTolerance tolerance to use with Coordinate4D.cosineAngle
	 * @param a first vector
	 * @param b second vector
	 * @return true if vectors are either PARALLEL or ANTI_PARALLEL
	 */
	public static boolean isParallel(double angleSineTolerance, Coordinate4D a, Coordinate4D b) {
		return computeOrientation(angleSineTolerance, a, b) != NOT_PARALLEL;
	}
}
