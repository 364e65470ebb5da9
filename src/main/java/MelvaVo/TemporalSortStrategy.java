/*
 * Sort order by temporal position, using a comparator built from the series header.
 */
package MelvaVo;

import com.syrobex.lib.imaging.series.DatasetImageTemporalPositionComparator;

import java.util.Comparator;

public class TemporalSortStrategy implements SeriesSortOrder {
  @Override
  public Comparator getComparator(final ImageSeries series) {
    return new DatasetImageTemporalPositionComparator(series.getSeriesHeader());
  }

  @Override
  public boolean matches(final ImageSeries series) {
    // Applies only to series with more than one image whose header has element 444 for the series
    // image id.
    return series.getImageCount() > 1 && series.getSeriesHeader().hasElement(series.getSeriesImageId(), 444);
  }
}
