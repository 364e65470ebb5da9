package com.syrobex.lib.imaging.transform;

import DataStructures.LabeledEnum;

import StringUtilities.StringCheck;

import com.google.common.base.Preconditions;

/**
 * Enumeration of known view orientations (Axial, Sagittal, and Coronal).
 */
public enum ViewOrientation implements LabeledEnum {
	SAGITTAL("Sagittal", "Sag", Coordinate4D.Y_VECTOR, Coordinate4D.Z_VECTOR.times(-1)),
	CORONAL("Coronal", "Cor", Coordinate4D.X_VECTOR, Coordinate4D.Z_VECTOR.times(-1)),
	AXIAL("Axial", "Ax", Coordinate4D.X_VECTOR, Coordinate4D.Y_VECTOR);

	private final String mOrientationName;
	private final String mShortLabel;
	private final Coordinate4D[] mStandardOrientation;

	ViewOrientation(String orientationName, String shortLabel, Coordinate4D row, Coordinate4D column) {
		// Each constant's display name must upper-case to its enum name, which getEnum relies on
		// for round-tripping.
		Preconditions.checkArgument(name().equals(orientationName.toUpperCase()));
		this.mOrientationName = orientationName;
		this.mStandardOrientation = new Coordinate4D[] { row, column };
		this.mShortLabel = shortLabel;
	}

	/**
	 * Gets the string representation of this enum. Note: the string representation can be used to obtain the
	 * corresponding enum using {@link #getEnum(String)}.
	 * 
	 * @return the string name of this orientation
	 */
	public String getOrientationName() {
		return mOrientationName;
	}

	/* inherited from interface LabeledEnum */
	public String getUiLabel() {
		return mOrientationName;
	}

	/* inherited from interface LabeledEnum */
	public String getShortLabel() {
		return mShortLabel;
	}

	/**
	 * Computes the cosine of the angle between a normal and this orientation.
	 * 
	 * @param normal
	 * @return cosine of angle between
	 */
	public double cosineAngle(Coordinate4D normal) {
		// The normal of this view is row x column, e.g. AXIAL gives X x Y = +Z.
		return mStandardOrientation[0].cross(mStandardOrientation[1]).cosineAngle(normal);
	}

	/**
	 * Returns the two vectors defining slice orientations.
	 * 
	 * @return slice orientation basis
	 */
	public Coordinate4D[] getStandardOrientations() {
		// Returns a new array so callers cannot replace the stored basis entries.
		return new Coordinate4D[] { mStandardOrientation[0], mStandardOrientation[1] };
	}

	/**
	 * Returns the ViewOrientation enum corresponding to the given name.
	 * <p>
	 * 
	 * @param string ViewOrientation name, or null
	 * @return ViewOrientation enum, or null if no corresponding enum
	 */
	public static ViewOrientation getEnum(String string) {
		// Blank or null input yields null rather than an exception.
		if (StringCheck.isStringBlank(string)) { return null; }

		try {
			// Case-insensitive; unknown names are mapped to null below.
			return ViewOrientation.valueOf(string.toUpperCase());
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}

	public static boolean isViewOrientation(Coordinate4D sliceNormal, ViewOrientation viewOrientation) {
		return getViewOrientationFromSliceNormal(sliceNormal) == viewOrientation;
	}

	public static ViewOrientation getViewOrientationFromSliceNormal(Coordinate4D sliceNormal) {
		// Picks the view by the dominant axis of the normal: X is sagittal, Y coronal, Z axial.
		switch (sliceNormal.getMajorSpatialIndex()) {
			case 0:
				return SAGITTAL;
			case 1:
				return CORONAL;
			case 2:
				return AXIAL;
			default:
				throw new IllegalArgumentException("Expected spatial index in 0-2, got: "
						+ sliceNormal.getMajorSpatialIndex());
		}
	}

	/**
	 * Swaps the two vectors when the one at swapIndex has the larger magnitude in the given
	 * component.
	 */
	private static void swapIfLarger(Coordinate4D[] basis, int component, int valIndex, int swapIndex) {
		double val = Math.abs(basis[valIndex].get(component));
		double swapVal = Math.abs(basis[swapIndex].get(component));
		if (swapVal > val) {
			Coordinate4D tmp = basis[valIndex];
			basis[valIndex] = basis[swapIndex];
			basis[swapIndex] = tmp;

		}
	}

	private static void flipIfNegative(Coordinate4D vector, int component) {
		if (vector.get(component) < 0) {
			// Mutates the vector in place; the basis holds fresh normalized copies, so callers'
			// vectors are not changed.
			vector.timesEquals(-1);
		}
	}

	// ensure that each basis vector's largest component is the same
	// number in all Orientations-- this ensures consistent handling of pixel
	// transforms
	private static void sortAxes(Coordinate4D[] basis) {
		// Order matters: the first two swaps put the vector with the largest X into slot 0, then
		// the third picks between the rest for slot 1 by Y.
		swapIfLarger(basis, 0, 0, 1);
		swapIfLarger(basis, 0, 0, 2);
		swapIfLarger(basis, 1, 1, 2);

		// need image X,Y,Z to be positive or negative of Pat X,Y,Z, not a mix
		flipIfNegative(basis[0], 0);
		flipIfNegative(basis[1], 1);
		flipIfNegative(basis[2], 2);
	}

	/**
	 * Converts the specified original patient orientation to the standard patient orientation specified by this Enum.
	 * The orientation provided is assumed to correspond to an originating image of the same ViewOrientation as this,
	 * i.e. images from a Sagittal series are only compared to a reference Sagittal series.
	 * 
	 * @param patOrientation - patient vector from an originally uniform image set
	 * @return a reversal (if required) and sorting of the given patient vector to fall into the standard position given
	 *         by this ViewOrientation
	 */
	public Coordinate4D[] convertOrientation(Coordinate4D[] patOrientation) {
		Coordinate4D[] basisVectors = new Coordinate4D[] {
				new Coordinate4D(patOrientation[0]).normalizeSpatialLength(),
				new Coordinate4D(patOrientation[1]).normalizeSpatialLength(),
				patOrientation[0].cross(patOrientation[1]).normalizeSpatialLength() };
		sortAxes(basisVectors);

		if (this == ViewOrientation.AXIAL) {
			return new Coordinate4D[] { basisVectors[0], basisVectors[1] };
		} else if (this == ViewOrientation.CORONAL) {
			// Coronal and sagittal take the sorted Z axis negated as the column, matching the -Z
			// column in their standard orientation.
			return new Coordinate4D[] { basisVectors[0], basisVectors[2].times(-1) };
		} else if (this == ViewOrientation.SAGITTAL) {
			return new Coordinate4D[] { basisVectors[1], basisVectors[2].times(-1) };
		} else {
			throw new IllegalArgumentException("Unknown view orientation: " + this);
		}
	}

}
