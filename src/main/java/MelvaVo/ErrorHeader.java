/*
 * Series header that carries one string and no images. getElementValue returns that string for tag
 * 426 and null for every other tag. getNumberOfImages reports zero, and each per-image query first
 * calls checkIndex. After that check the query answers zero, false or null, or throws in the case
 * of percentiles. The value accessor passes its lookups back to the header.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.AbstractImageDicomValueAccessor;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.AbstractSeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

public class ErrorHeader extends AbstractSeriesHeader {

   private final String value;

   public ErrorHeader(String value) {
      this.value = value;
   }

   @Override
   public Object getElementValue(int imageIndex, int tag) {
      if (tag == 426) {
         return value;
      }
      return null;
   }

   @Override
   public int getNumberOfImages() {
      return 0;
   }

   @Override
   public int getImagePixelValueShift(int imageIndex) throws SeriesHeaderMissingValueException {
      checkIndex(imageIndex);
      return 0;
   }

   @Override
   public int getImageFrameNumber(int imageIndex) throws SeriesHeaderMissingValueException {
      checkIndex(imageIndex);
      return 0;
   }

   @Override
   public boolean hasImagePercentile(int imageIndex, String percentileKey) {
      checkIndex(imageIndex);
      return false;
   }

   @Override
   public double getImagePercentile(int imageIndex, String percentileKey)
      throws SeriesHeaderMissingValueException {
      checkIndex(imageIndex);
      // Percentiles never exist here, and hasImagePercentile returns false, so callers that check
      // first never reach this exception.
      throw new SeriesHeaderMissingValueException("Percentile values not available from NullSeriesHeader");
   }

   @Override
   public DisplayShutter getImageDisplayShutter(int imageIndex) {
      checkIndex(imageIndex);
      return null;
   }

   @Override
   public ImageDicomValueAccessor getValueAccessor(final ImageId imageId) {
      // The accessor is built with 0 for the abstract base. Each tag lookup is routed through the
      // header using the image id captured here, and the tag list comes from getSupportedTags.
      return new AbstractImageDicomValueAccessor(0) {

         @Override
         public Object getElementValue(int tag) {
            return ErrorHeader.this.getElementValue(imageId, tag);
         }

         @Override
         public int[] getTags() {
            return ErrorHeader.getSupportedTags();
         }
      };
   }
}
