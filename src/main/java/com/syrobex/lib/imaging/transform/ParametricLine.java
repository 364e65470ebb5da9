package com.syrobex.lib.imaging.transform;

/**
 * Represents a line as a vector-valued parametric function of a parameter which represents displacement from the
 * line's origin in world coordinates. The direction vector is normalized on construction.
 */
public class ParametricLine {
	private final Coordinate4D mOrigin;
	private final Coordinate4D mDirection;

	/**
	 * Both inputs are copied, so the caller's coordinates are never changed. A zero direction
	 * cannot be normalized to unit length.
	 */
	public ParametricLine(Coordinate4D origin, Coordinate4D direction) {
		mOrigin = new Coordinate4D(origin);
		mDirection = new Coordinate4D(direction).normalizeSpatialLength();
	}

	/** @return a line with the same origin and the opposite direction. */
	public ParametricLine getReverseLine() {
		// Negating the unit direction flips the sign of every displacement from
		// computeDisplacement.
		return new ParametricLine(mOrigin, mDirection.times(-1.0));
	}

	public Coordinate4D getOrigin() {
		return new Coordinate4D(mOrigin);
	}

	public Coordinate4D getDirection() {
		return new Coordinate4D(mDirection);
	}

	/**
	 * Computes the displacement (in world coordinates) along this line of the point which is closest to coordinate.
	 * Assumes mDirection is normalized.
	 * The displacement of this line's origin is zero.
	 * Positive values for displacement represent movement forwards along the line, negative values represent movement
	 * backwards along the line.
	 */
	public double computeDisplacement(Coordinate4D coordinate) {
		Coordinate4D originToCoordinate = coordinate.minus(mOrigin);
		// Assumes that mDirection is normalized.
		double displacement = mDirection.spatialDotProduct(originToCoordinate);
		return displacement;
	}

	/**
	 * Computes the location in world coordinates along this line that is displacement away from this line's origin.
	 * Displacement is specified in world units. A positive displacement indicates movement
	 * forwards along this line's direction vector.
	 * @see #computeDisplacement(Coordinate4D)
	 */
	public Coordinate4D computeLocation(double displacement) {
		return mOrigin.plus(mDirection.times(displacement));
	}
}
