/*
 * A Comparator that orders Coordinate4D points by their displacement along a ParametricLine, so
 * sorting runs from back to front along the line's direction.
 */
package com.syrobex.lib.imaging.transform;

import java.util.Comparator;

public class LinePositionComparator implements Comparator {
	private final ParametricLine mParametricLine;

	public LinePositionComparator(ParametricLine parametricLine) {
		mParametricLine = parametricLine;
	}

	public int compare(Object obj1, Object obj2) {
		Coordinate4D coord1 = (Coordinate4D)obj1;
		Coordinate4D coord2 = (Coordinate4D)obj2;

		double d1 = mParametricLine.computeDisplacement(coord1);
		double d2 = mParametricLine.computeDisplacement(coord2);
		// Points with equal projections tie, even if they sit at different distances from the
		// line.
		if (d1 == d2) {
			return 0;
		}
		return (d1 < d2) ? -1 : 1;
	}

}
