package com.syrobex.lib.imaging.series;

import com.syrobex.lib.imaging.ImageId;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DatasetImageTimeComparator extends DatasetImageComparator {

	/**
	 * Caches each image's content time after the first lookup, so repeated comparisons during a
	 * sort read the header once per image; entries are never evicted.
	 */
	private final Map mIdToDate = new HashMap();

	public DatasetImageTimeComparator(SeriesHeader seriesHeader) {
		super(seriesHeader);
	}

	@Override
	public int compareImageAttributes(ImageId img1, ImageId img2) {
		long img1Date = getContentTimeMillis(img1);
		long img2Date = getContentTimeMillis(img2);

		// Compares explicitly rather than subtracting, since the difference of two millisecond
		// values near Long.MAX_VALUE could overflow an int or long result.
		if (img1Date < img2Date) {
			return -1;
		}
		else if (img1Date > img2Date) {
			return 1;
		}
		else {
			return 0;
		}
	}

	/**
	 * This method has side-effects on the state of the class: the content
	 * time of each image is cached after the first lookup.
	 */
	private long getContentTimeMillis(ImageId imageId) {

		Date date = (Date)mIdToDate.get(imageId);
		if (date == null) {
			date = SeriesHeaderUtils.getContentDateTime(getSeriesHeader(), imageId);
			if (date == null) {
				// images without a content time sort last
				date = new Date(Long.MAX_VALUE);
			}
			mIdToDate.put(imageId, date);
		}

		return date.getTime();
	}
}
