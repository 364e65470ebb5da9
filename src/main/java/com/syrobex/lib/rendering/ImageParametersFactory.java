/*
 * Builds ImageParameters for one image from a DICOM value accessor. The grid and the pixel value
 * range are read once, when the parameters are built. The component count, the pixel value
 * transform and the padding range are read again through the accessor on each call. The same pixel
 * value shift feeds the range, the transform and the padding range, so all three refer to values
 * as the pixel buffers hold them.
 */
package com.syrobex.lib.rendering;

import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImagingDicomUtils;
import com.syrobex.lib.imaging.transform.ImageGridDicomUtils;
import com.syrobex.lib.imaging.transform.Transform1D;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.rendering.util.RenderingDicomUtils;

public class ImageParametersFactory
{
   public static ImageParameters createImageParameters(final ImageDicomValueAccessor valueAccessor,
      final int pixelValueShift, ImageId id)
   {
      // The slice thickness is fixed at 10.0 rather than read from the accessor. A null grid or
      // range from the helpers makes the constructor throw IllegalArgumentException.
      final ImageParameters imageParameters = new ImageParameters(ImageGridDicomUtils.getImageGrid(valueAccessor, id),
         RenderingDicomUtils.getPixelValueRangeInfo(valueAccessor, pixelValueShift),
         /*slice thickness*/ 10.0)
      {
         @Override
         public int getNumberOfComponents()
         {
            return ImagingDicomUtils.getNumberOfComponents(valueAccessor);
         }

         @Override
         public Transform1D getPixelValueTransform()
            throws TransformException
         {
            // A new transform is created on each call, and any TransformException reaches the
            // caller.
            return RenderingDicomUtils.createPixelValueTransform(valueAccessor, pixelValueShift);
         }

         @Override
         public ImagePixelRangeInfo getPixelPaddingValueRange()
         {
            return RenderingDicomUtils.getPixelPaddingValueRangeInfo(valueAccessor, pixelValueShift);
         }
      };

      return imageParameters;
   }
}
