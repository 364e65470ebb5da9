/*
 * A series sort order that applies to any series with more than one image, ordering those images
 * by dataset image position taken from the series header.
 */
package MelvaVo;

import com.syrobex.lib.imaging.series.DatasetImagePositionComparator;

import java.util.Comparator;

public class PositionSortStrategy implements SeriesSortOrder {
    @Override
	public boolean matches(ImageSeries imageSeries) {
        return imageSeries.getImageCount() > 1;
    }

    @Override
	public Comparator getComparator(ImageSeries imageSeries) {
        return new DatasetImagePositionComparator(imageSeries.getSeriesHeader());
    }

}
