/*
 * Static helpers that read per-image pixel metadata from a SeriesHeader: percentiles, pixel value
 * and padding ranges, component count and a pixel value transform. The range and transform helpers
 * pass the image's value accessor, together with the pixel value shift from SeriesHeaderUtils, to
 * the rendering utilities, so their results include that shift.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ImagingDicomUtils;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.Transform1D;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.util.RenderingDicomUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DicomPixelUtils
{
  /**
   * Values come back in the order of DicomLoader.percentiles. The result is all or nothing: one
   * missing percentile gives an empty list, so callers never get a partial list whose positions no
   * longer match the percentile list.
   */
  public static List getPercentiles(SeriesHeader seriesHeader, ImageId imageId) throws SeriesHeaderMissingValueException
  {
    List result = new ArrayList();

    for (Iterator it = DicomLoader.percentiles.iterator(); it.hasNext();)
    {
      Integer integer = (Integer) it.next();

      // The key is zero-padded to two digits, so 5 gives "P05" and 95 gives "P95".
      String percentile = String.format("P%02d", new Object[] { integer });

      if (seriesHeader.hasImagePercentile(imageId, percentile)) {
        result.add(Double.valueOf(seriesHeader.getImagePercentile(imageId, percentile)));
      }
      else {
        // Collections.emptyList is immutable, so callers must not add to the result in this case.
        return Collections.emptyList();
      }
    }

    return result;
  }

  public static ImageParameters.ImagePixelRangeInfo getPixelValueRange(SeriesHeader imageMetadata, ImageId imageId)
  {
    return RenderingDicomUtils.getPixelValueRangeInfo(imageMetadata.getValueAccessor(imageId),
                                                      SeriesHeaderUtils.getPixelValueShift(imageMetadata, imageId));
  }

  public static ImageParameters.ImagePixelRangeInfo getPixelPaddingRange(SeriesHeader imageMetadata, ImageId imageId)
  {
    return RenderingDicomUtils.getPixelPaddingValueRangeInfo(imageMetadata.getValueAccessor(imageId),
                                                             SeriesHeaderUtils.getPixelValueShift(imageMetadata, imageId));
  }

  /**
   * Unlike the other helpers, the component count does not use the pixel value shift.
   */
  public static int getComponentCount(SeriesHeader imageMetadata, ImageId imageId)
  {
    return ImagingDicomUtils.getNumberOfComponents(imageMetadata.getValueAccessor(imageId));
  }

  /**
   * Uses the same accessor and shift as getPixelValueRange, so the transform and the range match
   * for the same image.
   */
  public static Transform1D createPixelTransform(SeriesHeader imageMetadata, ImageId imageId)
  {
      return RenderingDicomUtils.createPixelValueTransform(imageMetadata.getValueAccessor(imageId), 
              SeriesHeaderUtils.getPixelValueShift(imageMetadata, imageId));
  }
}
