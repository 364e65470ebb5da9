/*
 * Describes one image slice for rendering: its geometry, its pixel value range and its slice
 * thickness. Size, orientation, pixel spacing and conversion between slice pixels and world points
 * all come from the wrapped ImageGrid. The thickness decides whether a world point counts as lying
 * in the slice. Subclasses supply the component count, the pixel value transform and the padding
 * range. convertPixelToReal applies that transform and falls back to the raw value when the
 * transform cannot be built.
 */
package com.syrobex.lib.rendering;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.lib.imaging.transform.BoundedPlane;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.Transform1D;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.logging.DebugManager;

import java.awt.geom.Point2D;

import org.apache.commons.lang.math.IntRange;

public abstract class ImageParameters
{
   private final ImageGrid                mImageGrid;
   private final ImagePixelRangeInfo      mImagePixelRangeInfo;
   private final double                   mSliceThickness;

   public static class ImagePixelRangeInfo
   {
      /**
       * Neither bound is specified and the shift is 0, yet the zero values still feed
       * toPixelRange, which then returns 0..0; only the flags say whether a bound applies.
       */
      public static final ImagePixelRangeInfo UNBOUNDED = new ImagePixelRangeInfo(false, 0, false, 0);

      private final boolean mIsMinimumSpecified;
      private final int     mMinimumValue;
      private final boolean mIsMaximumSpecified;
      private final int     mMaximumValue;
      /**
       * Added to both bounds by toShiftedPixelRange only; the plain getters and toPixelRange
       * ignore it.
       */
      private final int     mPixelValueShift;

      public ImagePixelRangeInfo(boolean isMinimumSpecified, int minimumValue, boolean isMaximumSpecified,
         int maximumValue)
      {
         // A shift of 0 makes toPixelRange and toShiftedPixelRange return the same range.
         this(isMinimumSpecified, minimumValue, isMaximumSpecified, maximumValue, 0);
      }

      /**
       * @param pixelValueShift what the pixel buffers add to the DICOM values to hold them unsigned
       */
      public ImagePixelRangeInfo(boolean isMinimumSpecified, int minimumValue, boolean isMaximumSpecified,
         int maximumValue, int pixelValueShift)
      {
         super();
         mIsMinimumSpecified = isMinimumSpecified;
         mMinimumValue = minimumValue;
         mIsMaximumSpecified = isMaximumSpecified;
         mMaximumValue = maximumValue;
         mPixelValueShift = pixelValueShift;
      }

      public boolean isMinimumSpecified()
      {
         return mIsMinimumSpecified;
      }

      public int getMinimumValue()
      {
         return mMinimumValue;
      }

      public boolean isMaximumSpecified()
      {
         return mIsMaximumSpecified;
      }

      public int getMaximumValue()
      {
         return mMaximumValue;
      }

      public int getPixelValueShift()
      {
         return mPixelValueShift;
      }

      /**
       * @return the range of the values as the DICOM object gives them
       */
      public IntRange toPixelRange()
      {
         // The specified flags are ignored here. The commons-lang IntRange puts the smaller
         // argument first, so a maximum below the minimum is swapped rather than rejected.
         return new IntRange(mMinimumValue, mMaximumValue);
      }

      /**
       * @return the range of the values as the pixel buffers hold them, after the pixel value shift
       */
      public IntRange toShiftedPixelRange()
      {
         // For example, bounds -1024 and 3071 with a shift of 1024 give the range 0..4095.
         return new IntRange(mMinimumValue + mPixelValueShift, mMaximumValue + mPixelValueShift);
      }
   }

   public ImageParameters(ImageGrid imageGrid, ImagePixelRangeInfo imagePixelRangeInfo, double sliceThickness)
   {
      // All three checks run before any field is set, so a constructed instance always holds a
      // non-null grid, a non-null range and a positive thickness.
      if (imageGrid == null)
      {
         throw new IllegalArgumentException("ImageGrid must not be null");
      }

      if (imagePixelRangeInfo == null)
      {
         throw new IllegalArgumentException("ImagePixelRangeInfo must not be null");
      }

      // isInSliceWorld uses half the thickness as its distance tolerance, so zero or a negative
      // value would leave no point inside the slice.
      if (sliceThickness <= 0.0)
      {
         throw new IllegalArgumentException("Slice thickness must be positive; is: " + sliceThickness);
      }

      mImageGrid = imageGrid;
      mImagePixelRangeInfo = imagePixelRangeInfo;
      mSliceThickness = sliceThickness;
   }

   public final ImageGrid getImageGrid()
   {
      return mImageGrid;
   }

   public final ImagePixelRangeInfo getImagePixelRangeInfo()
   {
      return mImagePixelRangeInfo;
   }

   public double getSliceThickness()
   {
      return mSliceThickness;
   }

   public final int getWidth()
   {
      return mImageGrid.getNumberOfColumns();
   }

   public final int getHeight()
   {
      return mImageGrid.getNumberOfRows();
   }

   //TODO: bizarrely, this value is specified in the subclass
   public abstract int getNumberOfComponents();

   public final FrameOfReference getFrameOfReference()
   {
      return mImageGrid.getFrameOfReference();
   }

   public final boolean sameFrameOfReference(AbsoluteLocation point)
   {
      // Compares frames by reference, so a distinct but equal FrameOfReference counts as a
      // different frame; a null point gives false.
      return point != null && point.getFrameOfReference() == getFrameOfReference();
   }

   public final Coordinate4D getMidpointWorld()
   {
      // Double division keeps the half pixel, so a 511 by 511 grid maps pixel point (255.5,
      // 255.5).
      return mImageGrid.transformPointToWorld(getWidth() / 2.0, getHeight() / 2.0);
   }

   public final Coordinate4D getRowVector()
   {
      return mImageGrid.getPixelRowVector().normalizeSpatialLength();
   }

   public final Coordinate4D getColumnVector()
   {
      return mImageGrid.getPixelColumnVector().normalizeSpatialLength();
   }

   // TODO: This is redundant with the image plane...
   public final Coordinate4D getNormalVector()
   {
      // Crossing the two unit vectors gives a unit normal only when rows and columns are
      // perpendicular.
      return getRowVector().cross(getColumnVector());
   }

   public final BoundedPlane getImagePlane()
   {
      // When either image vector has zero spatial length the grid has no usable plane, and null is
      // returned instead of a bounded plane.
      if (mImageGrid.getImageColumnVector().spatialLengthSquared() != 0.0
         && mImageGrid.getImageRowVector().spatialLengthSquared() != 0.0)
      {
         return mImageGrid.getImageBoundedPlane();
      } 
      return null;
   }

   //Work units: slice image pixels, default display alignment, not resampled
   public final AbsoluteLocation transformSliceToWorld(Point2D point)
   {
      return new AbsoluteLocation(getFrameOfReference(), mImageGrid.transformPointToWorld(point));
   }

   //Work units: slice image pixels, default display alignment, not resampled
   public final Point2D transformWorldToSlice(AbsoluteLocation pointInWorld)
   {
      // Frames are compared by reference; any other frame throws IllegalArgumentException, and a
      // null point throws when its frame is read.
      if (pointInWorld.getFrameOfReference() == getFrameOfReference())
      {
         return mImageGrid.transformPointToSlice(pointInWorld.getCoordinate4D());
      }
      throw new IllegalArgumentException("expected frame [" + getFrameOfReference() + "] but was ["
         + pointInWorld.getFrameOfReference() + "]");
   }

   public final boolean isInSliceWorld(AbsoluteLocation pointInWorld)
   {
      // Unlike sameFrameOfReference, this compares frames with equals. A point passes when it is
      // within half the thickness of the pixel plane: with thickness 10.0, a point 4.9 from the
      // plane is inside and one 5.1 away is not.
      return pointInWorld != null && getFrameOfReference().equals(pointInWorld.getFrameOfReference())
         && mImageGrid.getPixelBoundedPlane().getDistanceToPoint(pointInWorld.getCoordinate4D())
            <= getSliceThickness() / 2.0;
   }

   public final double getImagePixelAspectRatio()
   {
      double height = getPixelHeight();

      // A zero pixel height yields 1.0 rather than an infinite or NaN ratio.
      if (height == 0.0)
      {
         return 1.0;
      }

      // For example, a pixel width of 0.5 and a height of 0.25 give 2.0.
      return getPixelWidth() / height;
   }

   public final double getPixelWidth()
   {
      return mImageGrid.getPixelRowVector().spatialLength();
   }

   public final double getPixelHeight()
   {
      return mImageGrid.getPixelColumnVector().spatialLength();
   }

   public final Coordinate4D getImageOriginWorld()
   {
      return mImageGrid.getOrigin();
   }

   public abstract Transform1D getPixelValueTransform()
      throws TransformException;

   public abstract ImagePixelRangeInfo getPixelPaddingValueRange();

   /**
    * Builds the transform again on every call.
    */
   public final double convertPixelToReal(double pixelValue)
   {
      try
      {
         Transform1D transform = getPixelValueTransform();
         return transform.transform(pixelValue);
      } catch (TransformException e)
      {
         // On failure the error is logged and the input is returned unchanged, so callers always
         // get a number.
         DebugManager.getDefault().printException("Image does not have pixel to real transformation.", e);
      }
      return pixelValue;
   }

}
