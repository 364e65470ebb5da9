/*
 * Represents a line segment between two coordinates and locates points on it with a parameter that
 * is 0 at the start and 1 at the end. Static helpers test and solve line intersections in two
 * chosen axes. BoundedPlane uses these helpers to build edge segments and to clip plane
 * intersection lines. Coordinates are copied on construction, but the getters return the stored
 * objects.
 */
package com.syrobex.lib.imaging.transform;

import com.syrobex.tools.lib.math.DoubleRange;

public class BoundedLine {
    private Coordinate4D mStart;
    private Coordinate4D mEnd;

    /**
     * The endpoints are origin plus lineDirection scaled by the range minimum and by the range
     * maximum. Returns null when the range has not been set.
     */
    public static BoundedLine createBoundedLine(Coordinate4D origin, Coordinate4D lineDirection,
            DoubleRange clipRange) {
        if (clipRange.isRangeSet() == false) {
            return null;
        }
        return new BoundedLine(computeLinePoint(clipRange.getMinimum(), origin, lineDirection),
                computeLinePoint(clipRange.getMaximum(), origin, lineDirection));
    }

    public BoundedLine(Coordinate4D start, Coordinate4D end) {
        mStart = new Coordinate4D(start);
        mEnd = new Coordinate4D(end);
    }

    public BoundedLine(BoundedLine boundedLine) {
        this(boundedLine.mStart, boundedLine.mEnd);
    }

    public Coordinate4D getStart() {
        return mStart;
    }

    public Coordinate4D getEnd() {
        return mEnd;
    }

    public double getLength() {
        return mStart.spatialDistanceFrom(mEnd);
    }

    public Coordinate4D getDirection() {
        return getVector().normalizeSpatialLength();
    }

    public Coordinate4D getVector() {
        return mEnd.minus(mStart);
    }

    public Coordinate4D getCentre() {
        return computeLocation(0.5);
    }

    /**
     * Endpoints may match in either order, so a line is near its own reversal.
     */
    public boolean isNear(BoundedLine line, double tolerance) {
        if (line == null) {
            return false;
        }
        if (mStart.isNear(line.mStart, tolerance)) {
            return mEnd.isNear(line.mEnd, tolerance);
        } else if (mStart.isNear(line.mEnd, tolerance)) {
            return mEnd.isNear(line.mStart, tolerance);
        } else {
            return false;
        }
    }

    /**
     * The point must lie strictly within tolerance of its projection, and that projection must
     * fall between the endpoints inclusive.
     */
    public boolean containsPoint(Coordinate4D location, double tolerance) {
        double delta = computeDisplacement(location);
        return (location.spatialDistanceFrom(computeLocation(delta)) < tolerance && delta >= 0 && delta <= 1);
    }

    /**
     * Get the vector displacement of the projection in units of the length of this bounded line where 0 aligns with
     * mStart and 1 aligns with mEnd.
     */
    public double computeDisplacement(Coordinate4D location) {
        Coordinate4D relative = location.minus(mStart);
        // Dividing the dot product with the unit direction by the length gives a fraction of the
        // segment. For example, start (0,0,0), end (2,0,0) and point (1,5,0) give 1 / 2 = 0.5.
        double delta = (getDirection().spatialDotProduct(relative)) / getLength();
        return delta;
    }

    /**
     * Get the absolute coordinate at the vector displacement from mStart in units of the length of this bounded line
     * where 0 aligns with mStart and 1 aligns with mEnd.
     */
    public Coordinate4D computeLocation(double delta) {
        return mStart.plus(getVector().times(delta));
    }

    public Coordinate4D projectPoint(Coordinate4D location) {
        return computeLocation(computeDisplacement(location));
    }

    /**
     * Compares the cross products of direction with each endpoint's offset. When neither is zero,
     * products pointing opposite ways put the endpoints on opposite sides of the line. Exactly one
     * endpoint on the line also counts, but a segment lying wholly on the line does not.
     */
    public static boolean segmentUniquelyIntersectsLine(Coordinate4D start, Coordinate4D end, Coordinate4D origin,
            Coordinate4D direction) {
        Coordinate4D local0 = start.minus(origin);
        Coordinate4D local1 = end.minus(origin);

        Coordinate4D cross0 = direction.cross(local0);
        Coordinate4D cross1 = direction.cross(local1);

        boolean null0 = cross0.hasZeroSpatialLength(0);
        boolean null1 = cross1.hasZeroSpatialLength(0);

        if (null0 == false && null1 == false) {
            double dot0 = cross0.spatialDotProduct(cross1);
            return dot0 < 0;
        } else {
            return (null0 && null1) == false;
        }
    }

    /**
     * Returns true for any non-parallel directions; whether the lines share a plane is not
     * checked.
     */
    public static boolean lineUniquelyIntersectsLine(Coordinate4D lineDirection0, Coordinate4D lineDirection1) {
        boolean intersects = lineDirection0.cross(lineDirection1).spatialLengthSquared() > 0;
        return intersects;
    }

    /**
     * The result is the parameter along the argument line, in units of direction, not a position
     * on this segment. Returns null for parallel directions.
     */
    public Double findLineIntersection(Coordinate4D point, Coordinate4D direction) {
        Coordinate4D start = this.getStart();
        Coordinate4D vector = this.getEnd().minus(start);

        if (lineUniquelyIntersectsLine(vector, direction)) {
            return intersectLines(start, vector, point, direction);
        } else {
            return null;
        }
    }

    /**
     * Gives the same parameter as findLineIntersection, but only when the line passes between this
     * segment's endpoints.
     */
    public Double findSegmentIntersection(Coordinate4D point, Coordinate4D direction) {
        Coordinate4D start = this.getStart();
        Coordinate4D vector = this.getEnd().minus(start);

        if (BoundedLine.segmentUniquelyIntersectsLine(mStart, mEnd, point, direction)) {
            return intersectLines(start, vector, point, direction);
        } else {
            return null;
        }
    }

    /**
     * Solves point0 + t·direction0 = point1 + s·direction1 in two axes and returns s, the
     * parameter on the second line; the third axis is ignored. Example: point0 (0,0,0), direction0
     * (1,0,0), point1 (3,-2,0), direction1 (0,1,0) use x and y, give denominator 1 and s = 2,
     * which is the point (3,0,0).
     */
    public static Double intersectLines(Coordinate4D point0, Coordinate4D direction0, Coordinate4D point1,
            Coordinate4D direction1) {
        int primaryAxis0 = getMajorIndex(direction0);
        int secondaryAxis0 = getMajorIndex(direction1);
        // If both directions are dominated by one axis, the two equations would share that axis,
        // so a different second axis is chosen.
        if (primaryAxis0 == secondaryAxis0) {
            secondaryAxis0 = getSecondIndex(primaryAxis0, direction0, direction1);
        }

        double primaryOrigin0 = point0.get(primaryAxis0);
        double secondaryOrigin0 = point0.get(secondaryAxis0);

        double primaryAxisLine0 = direction0.get(primaryAxis0);
        double secondaryAxisLine0 = direction0.get(secondaryAxis0);
        double primaryOriginLine1 = point1.get(primaryAxis0);
        double secondaryOriginLine1 = point1.get(secondaryAxis0);
        double primaryAxisLine1 = direction1.get(primaryAxis0);
        double secondaryAxisLine1 = direction1.get(secondaryAxis0);

        double denominator = primaryAxisLine0 * secondaryAxisLine1 - secondaryAxisLine0 * primaryAxisLine1;

        // Zero means the directions are parallel within the two chosen axes.
        if (denominator == 0) {
            return null;
        }

        double delta
                = (primaryAxisLine0 * secondaryOrigin0 - secondaryAxisLine0 * primaryOrigin0
                        - primaryAxisLine0 * secondaryOriginLine1 + secondaryAxisLine0 * primaryOriginLine1)
                        / denominator;
        return new Double(delta);
    }

    private static int getMajorIndex(Coordinate4D vector) {
        return getMajorIndex(vector, -1);
    }

    /**
     * Returns the index of the largest absolute component among x, y and z, skipping excludedAxis.
     * Ties keep the lower index.
     */
    private static int getMajorIndex(Coordinate4D vector, int excludedAxis) {
        int selectedAxis = 0;
        if (selectedAxis == excludedAxis) {
            selectedAxis++;
        }

        double maxMagnitude = Math.abs(vector.get(selectedAxis));
        for (int i = selectedAxis + 1; i < 3; i++) {
            if (i != excludedAxis) {
                double magnitude = Math.abs(vector.get(i));
                if (magnitude > maxMagnitude) {
                    maxMagnitude = magnitude;
                    selectedAxis = i;
                }
            }
        }

        return selectedAxis;
    }

    /**
     * When the two candidate axes differ, keeps the one whose component is larger relative to its
     * vector's locked-axis component. A zero locked component makes that ratio 1.
     */
    private static int getSecondIndex(int lockedIndex, Coordinate4D va, Coordinate4D vb) {
        int primary = getMajorIndex(va, lockedIndex);
        int secondary = getMajorIndex(vb, lockedIndex);

        if (primary == secondary) {
            return primary;
        }

        double primaryMagnitude = getComponentRatio(va, primary, lockedIndex);
        double secondaryMagnitude = getComponentRatio(vb, secondary, lockedIndex);

        if (Math.abs(primaryMagnitude) >= Math.abs(secondaryMagnitude)) {
            return primary;
        } else {
            return secondary;
        }
    }

    private static double getComponentRatio(Coordinate4D point, int selectedAxis, int primaryIndex) {
        double denominator = point.get(primaryIndex);
        if (denominator == 0) {
            return 1;
        } else {
            return point.get(selectedAxis) / denominator;
        }
    }

    public static Coordinate4D computeLinePoint(double delta, Coordinate4D origin, Coordinate4D direction) {
        Coordinate4D offset = direction.times(delta);
        offset.plusEquals(origin);
        return offset;
    }

    /**
     * The start is origin shifted by the optional displacement, and the end is start plus
     * lineExtent.
     */
    public static BoundedLine createBoundedLine(Coordinate4D origin, Coordinate4D displacement,
            Coordinate4D lineExtent) {
        Coordinate4D start = new Coordinate4D(origin);
        if (displacement != null) {
            start.plusEquals(displacement);
        }
        Coordinate4D end = start.plus(lineExtent);

        return new BoundedLine(start, end);
    }

    @Override
    public String toString() {
        return "BoundedLine from " + mStart + " to " + mEnd;
    }
}
