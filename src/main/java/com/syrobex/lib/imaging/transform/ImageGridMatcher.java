/*
 * Decides whether image grids form an evenly spaced stack relative to a base grid. A matcher fixes
 * a base grid and, from a second grid and the index gap between them, an origin step per index.
 * match then requires equal dimensions, near-equal pixel vectors and an origin close to the base
 * origin plus index times step. That error is split into an in-plane part and a part along the
 * step, each with its own tolerance derived at construction. determineSpatialRelationship applies
 * match across a whole list and classifies it.
 */
package com.syrobex.lib.imaging.transform;

import java.util.List;

public class ImageGridMatcher {
    public static final double POSITION_RELATIVE_TOLERANCE = 0.01;
    public static final double POSITION_ABSOLUTE_TOLERANCE = 1e-5;
    public static final double VECTOR_RELATIVE_TOLERANCE   = 1e-4;
    public static final double VECTOR_ABSOLUTE_TOLERANCE   = 1e-5;
    public static final double Z_RELATIVE_TOLERANCE = 0.1;
    public static final double Z_ABSOLUTE_TOLERANCE = 1e-5;
    private final ImageGrid mBaseGrid;
    private final Coordinate4D mZVector;
    private final double mPlaneTolerance;
    private final double mZTolerance;

    public ImageGridMatcher(ImageGrid baseGrid, ImageGrid otherGrid, int baseIndex, int otherIndex) {
        // The step is the origin difference divided by the index gap, so it is null when both
        // indices are equal.
        this.mZVector = baseIndex == otherIndex ? null : otherGrid.getOrigin().subtract(baseGrid.getOrigin()).times(1.0 / (otherIndex - baseIndex));
        this.mPlaneTolerance = computePlaneTolerance(baseGrid);
        this.mZTolerance = computeZTolerance(this.mZVector);
        this.mBaseGrid = baseGrid;
    }

    public ImageGridMatcher(ImageGrid baseGrid, int baseIndex) {
        this(baseGrid, baseGrid, baseIndex, baseIndex);
    }

    public boolean match(ImageGrid otherGrid, int index) {
        return checkEqualPixelVectors(otherGrid) && atExpectedPosition(index, otherGrid);
    }

    private boolean atExpectedPosition(int index, ImageGrid otherGrid) {
        if (mZVector == null) {
            // If we only have one grid, we assume that it's the only point in Z-space.
            return true;
        }
        // When the step has near-zero length its direction is unusable, so the base plane's normal
        // measures the out-of-stack error instead.
        Coordinate4D nv = new Coordinate4D(mZVector).normalizeSpatialLength();
        if (nv.spatialLength() < POSITION_ABSOLUTE_TOLERANCE) {
            nv = mBaseGrid.getImageBoundedPlane().getNormal();
        }
        // Expected minus actual origin; for example, base z 0, step 2.5, index 4 and actual z 10.1
        // give a z error of -0.1, within a tolerance of 0.25.
        Coordinate4D zDelta = mBaseGrid.getOrigin().plus(mZVector.times(index)).minus(otherGrid.getOrigin());
        double deltaZ = nv.spatialDotProduct(zDelta);
        // This is the part of the error lying in the base plane, and it must stay within the plane
        // tolerance.
        double deltaXY = mBaseGrid.getImageBoundedPlane().projectVectorToPlane(zDelta).spatialLength();
        if (Math.abs(deltaXY) > mPlaneTolerance) {
            return false;
        }
        if (Math.abs(deltaZ) > mZTolerance) {
            return false;
        }
        return true;
    }

    private boolean checkEqualPixelVectors(ImageGrid otherGrid) {
        if (mBaseGrid.getNumberOfColumns() != otherGrid.getNumberOfColumns()
            || mBaseGrid.getNumberOfRows() != otherGrid.getNumberOfRows()) {
            return false;
        }
        return mBaseGrid.getPixelRowVector().isNear(otherGrid.getPixelRowVector(), VECTOR_RELATIVE_TOLERANCE, VECTOR_ABSOLUTE_TOLERANCE)
            && mBaseGrid.getPixelColumnVector().isNear(otherGrid.getPixelColumnVector(), VECTOR_RELATIVE_TOLERANCE, VECTOR_ABSOLUTE_TOLERANCE);
    }

    public boolean isGridOriginOnBasePlane(ImageGrid otherGrid) {
        // True when the base origin lies within plane tolerance of the other grid's plane, meaning
        // both grids share one plane.
        return otherGrid.getPixelBoundedPlane().getDistanceToPoint(mBaseGrid.getOrigin()) < mPlaneTolerance;
    }

    public SpatialRelationship determineSpatialRelationship(List otherGrids) {
        int nGrids = otherGrids.size();
        for (int i = 0; i < nGrids; ++i) {
            // Index i is taken as the offset from the base, so the list must begin with the base
            // grid.
            if (!match((ImageGrid) otherGrids.get(i), i)) {
                return SpatialRelationship.NON_UNIFORM;
            }
        }
        return isGridOriginOnBasePlane((ImageGrid) otherGrids.get(nGrids - 1)) ? SpatialRelationship.COPLANAR : SpatialRelationship.UNIFORM;
    }

    private double computePlaneTolerance(ImageGrid baseGrid) {
        // A hundredth of the shorter pixel vector, but at least 1e-5; for example, spacings of 0.5
        // and 0.7 give 0.005.
        return Math.max(Math.min(baseGrid.getPixelRowVector().spatialLength(), baseGrid.getPixelColumnVector().spatialLength()) * POSITION_RELATIVE_TOLERANCE, POSITION_ABSOLUTE_TOLERANCE);
    }

    private double computeZTolerance(Coordinate4D zVector) {
        // A tenth of the step length, or 1e-5 when there is no step or the step is tiny; a step of
        // 2.5 gives 0.25.
        return Math.max(zVector == null ? 0 : zVector.spatialLength() * Z_RELATIVE_TOLERANCE, Z_ABSOLUTE_TOLERANCE);
    }

    /**
     * Enum-style constants with a private constructor, so the three instances can be compared with
     * ==.
     */
    public static class SpatialRelationship {
        public String mName;

        private SpatialRelationship(String name) {
            this.mName = name;
        }

        public String toString() {
            return this.mName;
        }

        public static final SpatialRelationship COPLANAR = new SpatialRelationship("coplanar");
        public static final SpatialRelationship UNIFORM = new SpatialRelationship("uniform");
        public static final SpatialRelationship NON_UNIFORM = new SpatialRelationship("nonuniform");
    }

}
