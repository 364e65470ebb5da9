/*
 * ImageParameters singleton used when there is no real image. It has an axial grid in a frame
 * named "NULL FRAME", an unbounded pixel range, a slice thickness of 10.0, one component and an
 * identity pixel value transform.
 */
package com.syrobex.lib.rendering;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.imaging.transform.TransformException;

public class NullImageParameters
   extends ImageParameters
{
   /**
    * Built eagerly when the class loads; every call to getInstance returns this same object.
    */
   private static final NullImageParameters mInstance = new NullImageParameters();

   public static final ImageParameters getInstance()
   {
      return mInstance;
   }

   private NullImageParameters()
   {
      super(ImageGrid.createAxialGrid(FrameOfReference.getInstance("NULL FRAME")), ImagePixelRangeInfo.UNBOUNDED, 10.0);
   }

   @Override
   public int getNumberOfComponents()
   {
      return 1;
   }

   @Override
   public LinearTransform1D getPixelValueTransform()
      throws TransformException
   {
      return LinearTransform1D.createIdentityTransform();
   }

   @Override
   public ImagePixelRangeInfo getPixelPaddingValueRange()
   {
      // Returns null, not ImagePixelRangeInfo.UNBOUNDED, so callers must check for null before
      // using the result.
      return null;
   }

}
