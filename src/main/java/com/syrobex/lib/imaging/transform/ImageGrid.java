/*
 * Describes one image's pixel grid within a frame of reference: its id, row and column counts,
 * flags for which geometry is known, an optional magnification factor, and an ImageGridTransform
 * holding the origin, per-pixel row and column vectors and calibration. Geometry queries and
 * conversions between pixel and world coordinates are delegated to that transform. Bounded planes
 * start at the world point for pixel coordinate (-0.5, -0.5) and are spanned either by
 * single-pixel vectors or by those vectors scaled by the grid's dimensions.
 */
package com.syrobex.lib.imaging.transform;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.ImageId;

import java.awt.geom.Point2D;

public class ImageGrid
{
    private final FrameOfReference mFrameOfReference;
    private final ImageId mImageId;
    private final int mNumberOfRows;
    private final int mNumberOfColumns;
    private final ImageGridTransform mImageGridTransform;
    private final boolean mIsPositionKnown;
    private final boolean mIsOrientationKnown;
    //The MagnificationFactor is stored as is, for use by clients after this
    //ImageGrid has been constructed; it does not affect the ImageGridTransform.
    private final boolean mHasMagnificationFactor;
    private final double mMagnificationFactor;

    /**
     * Takes the column count before the row count; isCalibrated is not stored here but passed to
     * the ImageGridTransform and read back through it.
     */
    public ImageGrid(FrameOfReference frameOfReference, ImageId imageId, int numberOfColumns, int numberOfRows,
                     Coordinate4D origin, Coordinate4D pixelRowVector, Coordinate4D pixelColumnVector,
                     boolean isPositionKnown, boolean isOrientationKnown, boolean isCalibrated,
                     boolean hasMagnificationFactor, double magnificationFactor)
    {
        mFrameOfReference = frameOfReference;
        mImageId = imageId;
        mNumberOfRows = numberOfRows;
        mNumberOfColumns = numberOfColumns;
        mImageGridTransform = new ImageGridTransform(origin, pixelRowVector, pixelColumnVector, isCalibrated);
        mIsPositionKnown = isPositionKnown;
        mIsOrientationKnown = isOrientationKnown;
        mHasMagnificationFactor = hasMagnificationFactor;
        mMagnificationFactor = magnificationFactor;
    }

    public ImageGrid(FrameOfReference frameOfReference, ImageId imageId, int numberOfColumns, int numberOfRows,
                     Coordinate4D origin, Coordinate4D pixelRowVector, Coordinate4D pixelColumnVector,
                     boolean isPositionKnown, boolean isOrientationKnown, boolean isCalibrated)
    {
        // This shorter form records no magnification factor and stores 1.0 as its value.
        this(frameOfReference, imageId, numberOfColumns, numberOfRows, origin, pixelRowVector, pixelColumnVector,
                isPositionKnown, isOrientationKnown, isCalibrated, false, 1.0);
    }

    public FrameOfReference getFrameOfReference()
    {
        return mFrameOfReference;
    }

    public ImageId getImageId()
    {
        return mImageId;
    }

    public int getNumberOfRows()
    {
        return mNumberOfRows;
    }

    public int getNumberOfColumns()
    {
        return mNumberOfColumns;
    }

    public boolean isPositionKnown()
    {
        return mIsPositionKnown;
    }

    public boolean isOrientationKnown()
    {
        return mIsOrientationKnown;
    }
    
    public boolean isCalibrated()
    {
        return mImageGridTransform.isCalibrated();
    }
    
    public boolean hasMagnificationFactor()
    {
        return mHasMagnificationFactor;
    }

    public double getMagnificationFactor()
    {
        return mMagnificationFactor;
    }

    public Coordinate4D getOrigin()
    {
        return mImageGridTransform.getOrigin();
    }

    public Coordinate4D getPixelRowVector()
    {
        return mImageGridTransform.getPixelRowVector();
    }

    public Coordinate4D getPixelColumnVector()
    {
        return mImageGridTransform.getPixelColumnVector();
    }

    public Coordinate4D transformPointToWorld(double x, double y)
    {
        return mImageGridTransform.transformPointToWorld(x, y);
    }

    public Coordinate4D transformPointToWorld(Point2D point)
    {
        return mImageGridTransform.transformPointToWorld(point);
    }

    public Point2D transformPointToSlice(Coordinate4D point)
    {
        return mImageGridTransform.transformPointToSlice(point);
    }

    private Coordinate4D getOriginCorner()
    {
        // Offsets of -0.5 on both pixel axes give the corner from which both bounded planes are
        // spanned.
        return transformPointToWorld(-0.5, -0.5);
    }

    public BoundedPlane getPixelBoundedPlane()
    {
        return new BoundedPlane(getOriginCorner(), getPixelRowVector(), getPixelColumnVector());
    }

    public Coordinate4D getImageRowVector()
    {
        // The row vector is scaled by the column count and the column vector by the row count:
        // with 512 columns and a row vector of length 0.5, the result has length 256.
        return getPixelRowVector().times(getNumberOfColumns());
    }

    public Coordinate4D getImageColumnVector()
    {
        return getPixelColumnVector().times(getNumberOfRows());
    }

    public BoundedPlane getImageBoundedPlane()
    {
        return new BoundedPlane(getOriginCorner(), getImageRowVector(), getImageColumnVector());
    }

    public static ImageGrid createAxialGrid(FrameOfReference frameOfReference)
    {
        // Zero rows and columns, origin at ZERO_COORD, unit X and Y pixel vectors, id ImageId(0),
        // and position, orientation and calibration all set to false.
        return new ImageGrid(frameOfReference, new ImageId(0), 0, 0, Coordinate4D.ZERO_COORD,
                             Coordinate4D.X_VECTOR, Coordinate4D.Y_VECTOR, false, false, false);
    }
    
    public ImageGridTransform getImageGridTransform()
    {
        // Returns the grid's own transform object, not a copy.
        return mImageGridTransform;
    }
}
