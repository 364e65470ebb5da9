/*
 * Maps between pixel indices and world coordinates for one image grid: a pixel at row r and column
 * c lies at the origin plus r times the row vector plus c times the column vector. The inverse
 * divides a point's displacement along the row and column lines through the origin by each
 * vector's length. Inputs are copied on construction and getters return copies, so callers cannot
 * change the stored geometry.
 */
package com.syrobex.lib.imaging.transform;

import java.awt.geom.Point2D;

public class ImageGridTransform {
    private final Coordinate4D mOrigin;
    private final Coordinate4D mPixelRowVector;
    private final Coordinate4D mPixelColumnVector;
    private final ParametricLine mRowLine;
    private final ParametricLine mColumnLine;
    /**
     * Only stored and reported by isCalibrated; the mapping ignores it.
     */
    private final boolean mIsCalibrated;

    public ImageGridTransform(Coordinate4D origin, Coordinate4D pixelRowVector, Coordinate4D pixelColumnVector, boolean calibrated) {
        mOrigin = new Coordinate4D(origin);
        mPixelRowVector = new Coordinate4D(pixelRowVector);
        mPixelColumnVector = new Coordinate4D(pixelColumnVector);
        mIsCalibrated = calibrated;

        mRowLine = new ParametricLine(mOrigin, mPixelRowVector);
        mColumnLine = new ParametricLine(mOrigin, mPixelColumnVector);
    }

    public boolean isCalibrated() {
        return mIsCalibrated;
    }

    public Coordinate4D getOrigin() {
        return new Coordinate4D(mOrigin);
    }

    public Coordinate4D getPixelRowVector() {
        return new Coordinate4D(mPixelRowVector);
    }

    public Coordinate4D getPixelColumnVector() {
        return new Coordinate4D(mPixelColumnVector);
    }

    public Coordinate4D transformPointToWorld(double rowPixel, double columnPixel) {
        return mOrigin.plus(mPixelRowVector.times(rowPixel))
            .plus(mPixelColumnVector.times(columnPixel));
    }

    public Coordinate4D transformPointToWorld(Point2D imagePoint) {
        // The point's x is taken as the row pixel and its y as the column pixel.
        return transformPointToWorld(imagePoint.getX(), imagePoint.getY());
    }

    public Point2D transformPointToSlice(Coordinate4D worldPoint) {
        // For example, a displacement of 10 along a row vector of length 0.5 gives 20 pixels.
        return new Point2D.Double(
            mRowLine.computeDisplacement(worldPoint) / mPixelRowVector.spatialLength(),
            mColumnLine.computeDisplacement(worldPoint)/ mPixelColumnVector.spatialLength());
    }
}
