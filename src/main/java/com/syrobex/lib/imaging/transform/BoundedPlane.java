/*
 * Models a parallelogram in space from an origin corner and row and column axis vectors, whose
 * lengths set its extent; the normal is row × column. It measures distances, projects points and
 * tests containment. To intersect with another plane, it first computes the intersection line's
 * unit direction and a point on it, then clips the line to a segment. In intersect the clip comes
 * from where the line crosses each plane's edges; in projectedIntersection it comes from the
 * spread of the other plane's corners along the line. The constructor stores the given coordinate
 * objects themselves.
 */
package com.syrobex.lib.imaging.transform;

import com.syrobex.tools.lib.math.DoubleRange;

import java.util.Iterator;

public class BoundedPlane {
    private static final double PARALLEL_PLANE_EPSILON = 0.0001;

    /**
     * Each pair gives the row and column multiples added to the origin: index 0 is the origin, 1
     * adds the row axis, 2 adds the column axis and 3 adds both.
     */
    private static final int[][] CORNER_POINT_MAP = new int[][] { {0, 0}, {1, 0}, {0, 1}, {1, 1}
    };

    private Coordinate4D mOrigin;
    private Coordinate4D mColumnAxis;
    private Coordinate4D mRowAxis;
    private double mColumnLength;
    private double mRowLength;

    /**
     * Zero-length axes are rejected because containment divides by these lengths.
     */
    public BoundedPlane(Coordinate4D origin, Coordinate4D rowAxis, Coordinate4D columnAxis) {
        mOrigin = origin;
        mColumnAxis = columnAxis;
        mRowAxis = rowAxis;
        mColumnLength = mColumnAxis.spatialLength();
        mRowLength = mRowAxis.spatialLength();
        if (mColumnLength == 0 || mRowLength == 0) {
            throw new IllegalArgumentException("Cannot construct a BoundedPlane with a zero-length column or row axis");
        }
    }

    /**
     * The origin is rotated about rotationCentre, while the axes are rotated as direction vectors
     * with no centre.
     */
    public BoundedPlane rotate(double radians, Coordinate4D rotationAxis, Coordinate4D rotationCentre) {
        Coordinate4D origin = Coordinate4D.rotatePoint(mOrigin, rotationAxis, rotationCentre, radians);
        Coordinate4D rowAxis = Coordinate4D.rotateVector(mRowAxis, rotationAxis, radians);
        Coordinate4D columnAxis = Coordinate4D.rotateVector(mColumnAxis, rotationAxis, radians);
        return new BoundedPlane(origin, rowAxis, columnAxis);
    }

    public Coordinate4D getOrigin() {
        return new Coordinate4D(mOrigin);
    }

    public Coordinate4D getNormal() {
        return mRowAxis.cross(mColumnAxis).normalizeSpatialLength();
    }

    public Coordinate4D getRowVector() {
        return new Coordinate4D(mRowAxis).normalizeSpatialLength();
    }

    public Coordinate4D getColumnVector() {
        return new Coordinate4D(mColumnAxis).normalizeSpatialLength();
    }

    public Coordinate4D getMidpoint() {
        return mOrigin.plus(mRowAxis.times(0.5)).plus(mColumnAxis.times(0.5));
    }

    public double getDistanceToPoint(Coordinate4D point) {
        return Math.abs(getParametricDistanceToPoint(point));
    }

    /**
     * The result is signed: positive on the side the row × column normal points to.
     */
    public double getParametricDistanceToPoint(Coordinate4D point) {
        Coordinate4D relativePoint = point.minus(mOrigin);
        return relativePoint.spatialDotProduct(getNormal());
    }

    public Coordinate4D projectToPlane(Coordinate4D point) {
        return projectVectorToPlane(point.minus(mOrigin)).plus(mOrigin);
    }

    public Coordinate4D projectVectorToPlane(Coordinate4D vector) {
        Coordinate4D normal = getNormal();
        return vector.minus(normal.times(normal.spatialDotProduct(vector)));
    }

    public boolean containsPointOnPlane(Coordinate4D point, double tolerance) {
        return getDistanceToPoint(point) <= tolerance;
    }

    /**
     * The tolerance bounds the absolute cosine between the unit normals, so 0 demands exact
     * orthogonality.
     */
    public boolean isOrthogonal(BoundedPlane otherPlane, double tolerance) {
        return Math.abs(getNormal().spatialDotProduct(otherPlane.getNormal())) <= tolerance;
    }

    public boolean containsPoint(Coordinate4D point, double tolerance) {
        if (!containsPointOnPlane(point, tolerance)) {
            return false;
        }

        Coordinate4D relativePoint = point.minus(mOrigin);

        // Dividing by the axis length gives the point's extent along that axis in world units,
        // which is then compared with the axis length. For example, column axis (0,4,0) and offset
        // (0,3,0) give 12 / 4 = 3, which lies within 0..4. The tolerance applies only to the
        // distance from the plane.
        double normalizedColumn = relativePoint.spatialDotProduct(mColumnAxis) / mColumnLength;
        double normalizedRow = relativePoint.spatialDotProduct(mRowAxis) / mRowLength;

        return (normalizedColumn >= 0 && normalizedColumn <= mColumnLength)
                && (normalizedRow >= 0 && normalizedRow <= mRowLength);
    }

    public BoundedLine intersect(BoundedPlane testBoundedPlane) {
        return intersect(testBoundedPlane, true, true);
    }

    /**
     * Parallel planes return null before the clip flags are checked, so turning off both flags
     * throws only for non-parallel planes. The range starts unbounded and is narrowed by each
     * requested plane's edge crossings.
     */
    public BoundedLine intersect(BoundedPlane testBoundedPlane, boolean clip, boolean testClip) {
        Coordinate4D intersectionVector = computeIntersectionUnitVector(testBoundedPlane);
        Coordinate4D intersectionPoint = computeIntersectionPoint(testBoundedPlane);

        if (intersectionVector == null || intersectionPoint == null) {
            return null;
        }

        DoubleRange clipRange = new DoubleRange(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        if (clip) {
            clipRange.intersect(clipLine(intersectionVector, intersectionPoint));
        }
        if (testClip) {
            clipRange.intersect(testBoundedPlane.clipLine(intersectionVector, intersectionPoint));
        }

        if (clip == false && testClip == false) {
            throw new IllegalArgumentException("Must clip in order to create a bounded line!");
        }

        // Because the direction is a unit vector, the range bounds are distances from
        // intersectionPoint.
        return BoundedLine.createBoundedLine(intersectionPoint, intersectionVector, clipRange);
    }

    public BoundedLine extendedIntersect(BoundedPlane testBoundedPlane) {
        return intersect(testBoundedPlane, false, true);
    }

    /**
     * Clips by this plane's edges and by the minimum and maximum projections of the test plane's
     * corners onto the line, not by the test plane's edge crossings.
     */
    public BoundedLine projectedIntersection(BoundedPlane testBoundedPlane) {
        Coordinate4D intersectionVector = computeIntersectionUnitVector(testBoundedPlane);
        Coordinate4D intersectionPoint = computeIntersectionPoint(testBoundedPlane);

        if (intersectionVector == null || intersectionPoint == null) {
            return null;
        }

        Coordinate4D[] testVertices = testBoundedPlane.getVertices();
        DoubleRange projectedRange = new DoubleRange();
        for (int i = 0; i < testVertices.length; i++) {
            double delta = testVertices[i].minus(intersectionPoint).spatialDotProduct(intersectionVector);
            projectedRange.updateRange(delta);
        }

        DoubleRange range = clipLine(intersectionVector, intersectionPoint);
        range.intersect(projectedRange);

        return BoundedLine.createBoundedLine(intersectionPoint, intersectionVector, range);
    }

    /**
     * Gathers, for each edge, the parameter along the intersection line where the line crosses
     * that edge segment; an edge the line misses gives null.
     */
    private DoubleRange clipLine(Coordinate4D intersectionVector, Coordinate4D intersectionPoint) {
        DoubleRange oRange = new DoubleRange();
        for (Iterator<PlaneEdge> i = PlaneEdge.edgeIterator(); i.hasNext();) {
            PlaneEdge edge = i.next();
            BoundedLine boundedLine = getEdgeLine(edge);
            Double delta = boundedLine.findSegmentIntersection(intersectionPoint, intersectionVector);
            oRange.updateRange(delta);
        }
        return oRange;
    }

    public Coordinate4D getCornerPoint(int cornerIndex) {
        int[] unitDeltas = CORNER_POINT_MAP[cornerIndex];
        return mOrigin.plus(mRowAxis.times(unitDeltas[0])).plus(mColumnAxis.times(unitDeltas[1]));
    }

    public Coordinate4D[] getVertices() {
        return new Coordinate4D[] {getCornerPoint(0), getCornerPoint(1), getCornerPoint(2), getCornerPoint(3)
        };
    }

    private Coordinate4D computeIntersectionUnitVector(BoundedPlane testBoundedPlane) {
        Coordinate4D rv = getNormal().cross(testBoundedPlane.getNormal());

        // The normals are unit length, so the cross product's length is the sine of the angle
        // between them. Planes whose cross product falls within PARALLEL_PLANE_EPSILON of zero
        // count as parallel.
        if (rv.hasZeroSpatialLength(PARALLEL_PLANE_EPSILON)) {
            return null;
        }
        return rv.normalizeSpatialLength();
    }

    private Coordinate4D computeIntersectionPoint(BoundedPlane testBoundedPlane) {
        /*
         * The point p is computed as the linear combination of two vectors that lie on the respective planes. For any
         * non-zero input normal, we define the origin as 0. p = astar * a + bstar * b Where astar and bstar will be
         * solved below; a and b are the normals for planes A and B respectively.
         */
        Coordinate4D a = getNormal();
        Coordinate4D b = testBoundedPlane.getNormal();

        double aDotb = a.spatialDotProduct(b);
        double mgASquared = a.spatialLengthSquared();
        double mgBSquared = b.spatialLengthSquared();

        double pADotA = a.spatialDotProduct(mOrigin);
        double pBDotB = b.spatialDotProduct(testBoundedPlane.mOrigin);

        // Requiring p·a = a·origin and p·b = b·testOrigin gives two linear equations in astar and
        // bstar, and delta is their determinant. For unit normals delta is 1 - (a·b)², which is
        // zero only for exactly parallel normals. Since p lies in the span of both normals, it is
        // the point on the intersection line nearest the coordinate origin.
        double delta = mgASquared * mgBSquared - (aDotb * aDotb);

        if (delta == 0) {
            return null;
        }

        double astar = (pADotA * mgBSquared - pBDotB * aDotb) / delta;
        double bstar = (pBDotB * mgASquared - pADotA * aDotb) / delta;

        Coordinate4D aTemp = new Coordinate4D(a);
        aTemp.timesEquals(astar);

        Coordinate4D bTemp = new Coordinate4D(b);
        bTemp.timesEquals(bstar);

        aTemp.plusEquals(bTemp);
        return aTemp;
    }

    /**
     * Top runs from origin plus row along the column axis, and bottom runs from the origin along
     * the column axis. Left runs from the origin along the row axis, and right runs from origin
     * plus column along the row axis.
     */
    private BoundedLine getEdgeLine(PlaneEdge edge) {
        if (edge == PlaneEdge.TOP_EDGE) {
            return BoundedLine.createBoundedLine(mOrigin, mRowAxis, mColumnAxis);
        } else if (edge == PlaneEdge.BOTTOM_EDGE) {
            return BoundedLine.createBoundedLine(mOrigin, null, mColumnAxis);
        } else if (edge == PlaneEdge.LEFT_EDGE) {
            return BoundedLine.createBoundedLine(mOrigin, null, mRowAxis);
        } else if (edge == PlaneEdge.RIGHT_EDGE) {
            return BoundedLine.createBoundedLine(mOrigin, mColumnAxis, mRowAxis);
        }
        throw new IllegalArgumentException("Unknown edge type: " + edge);
    }

    @Override
    public String toString() {
        String rv = getClass().getName();
        rv += ": Origin = " + mOrigin;
        rv += ", ColumAxis = " + mColumnAxis;
        rv += ", RowAxis = " + mRowAxis;
        return rv;
    }
}
