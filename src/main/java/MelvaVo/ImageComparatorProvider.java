/*
 * Supplies a comparator that orders a series' image ids by their indexed position, and applies
 * only to series with more than one image.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.util.Comparator;

public class ImageComparatorProvider implements SeriesSortOrder {
   public ImageComparatorProvider() {
   }

   @Override
   public Comparator getComparator(final ImageSeries series) {
      return new Comparator() {
         public int compareImages(ImageId id, ImageId id2) {
            // The indexer is fetched again on each comparison. Example: ids at positions 3 and 7
            // give -4, so the first id sorts earlier.
            ImageIndexer indexer = series.getSeriesInfo();
            return indexer.getPosition(id).getPosition() - indexer.getPosition(id2).getPosition();
         }

         @Override
         public int compare(Object o, Object o2) {
            return this.compareImages((ImageId)o, (ImageId)o2);
         }
      };
   }

   @Override
   public boolean matches(ImageSeries series) {
      return series.getImageCount() > 1;
   }
}
