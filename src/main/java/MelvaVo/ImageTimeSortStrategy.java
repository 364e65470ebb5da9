/*
 * A series sort order whose comparator is a DatasetImageTimeComparator built from the series
 * header. matches accepts a series only if it has more than one image and its series image id has
 * header elements 67 and 73.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.DatasetImageTimeComparator;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.Comparator;

public class ImageTimeSortStrategy implements SeriesSortOrder {

	public ImageTimeSortStrategy() {
	}

	@Override
	public Comparator getComparator(ImageSeries imageSeries) {
		return new DatasetImageTimeComparator(imageSeries.getSeriesHeader());
	}

	@Override
	public boolean matches(ImageSeries imageSeries) {
		SeriesHeader seriesHeader = imageSeries.getSeriesHeader();
		ImageId imageId = imageSeries.getSeriesImageId();
		return imageSeries.getImageCount() > 1 
				&& seriesHeader.hasElement(imageId, 67) && seriesHeader.hasElement(imageId, 73);
	}

}
